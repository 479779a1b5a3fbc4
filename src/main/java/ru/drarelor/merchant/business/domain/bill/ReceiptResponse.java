/*
 * Reply to a receipt request: the JSON Model object becomes a Payment, and unknown fields are
 * ignored.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.Payment;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReceiptResponse extends ResponseBase {

    @JsonProperty("Model")
    public Payment payment;

    /**
     * Not annotated, so it binds by field name and stays 0 when the JSON lacks it.
     */
    public int sendQueryCount;
}
