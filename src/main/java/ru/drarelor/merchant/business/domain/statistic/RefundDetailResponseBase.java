/*
 * Shared base for refund detail responses: adds to ResponseBase a field read from the JSON key
 * "Model" into a RefundBack, with unknown keys ignored.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundDetailResponseBase extends ResponseBase {

    @JsonProperty("Model")
    public RefundBack refundModel;

}
