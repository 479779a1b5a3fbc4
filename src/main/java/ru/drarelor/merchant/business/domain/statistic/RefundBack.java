/*
 * Holds one refund's details as read from JSON, with each field bound to a capitalised JSON key.
 * Keys the class does not declare are ignored on reading, and null fields are left out on writing.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.FiscalizationType;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundBack extends Payment {

    @JsonProperty("PaymentId")
    public String paymentId;

    @JsonProperty("PaymentAmount")
    public double paymentAmount;

    @JsonProperty("CustomerAddress")
    public String customerAddress;

    @JsonProperty("RefundReason")
    public String refundReason;

    @JsonProperty("ChargebackReason")
    public String chargebackReason;

    /**
     * Fee and paymentAmount are primitive doubles, which are never null, so NON_NULL still writes
     * them, and an absent key leaves 0.0.
     */
    @JsonProperty("Fee")
    public double fee;

    @JsonProperty("Fiscalization")
    public FiscalizationType fiscalization;

}
