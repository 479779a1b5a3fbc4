/*
 * A refund read from JSON as a Payment, with extra fields for fee, payout, original payment id and
 * amount, customer address and reason.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.statistic.Payment;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Refund extends Payment {

    @JsonProperty("Fee")
    public double fee;

    @JsonProperty("Payout")
    public double payout;

    /**
     * Integer rather than int, so an absent PaymentId stays null instead of becoming 0.
     */
    @JsonProperty("PaymentId")
    public Integer paymentId;

    @JsonProperty("CustomerAddress")
    public String customerAddress;

    @JsonProperty("PaymentAmount")
    public double paymentAmount;

    @JsonProperty("RefundReason")
    public String refundReason;
}
