/*
 * Concrete response type for refund details, taking the Model binding from
 * RefundDetailResponseBase and repeating its JSON annotations.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundDetailResponse extends RefundDetailResponseBase {
}
