/*
 * Full detail of one payment, adding fees, payout, slip, receipt text and fiscal data to the
 * fields mapped by Payment.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.FiscalizationType;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDetail extends Payment {

    /**
     * Bound to the same "MaskedCardNumber" key as the inherited maskedCardNumber field.
     */
    @JsonProperty("MaskedCardNumber")
    public String CardNumber;

    @JsonProperty("IMEI")
    public String IMEI;

    @JsonProperty("AuthCode")
    public String authCode;

    @JsonProperty("Fee")
    public double fee;

    @JsonProperty("Payout")
    public double payout;

    @JsonProperty("Slip")
    public String Slip;

    @JsonProperty("Reason")
    public String reason;

    @JsonProperty("CustomerAddress")
    public String customerAddress;

    @JsonProperty("ReceiptText")
    public ReceiptTextApi3 ReceiptText;

    @JsonProperty("Fiscalization")
    public FiscalizationType fiscalization;

    @JsonProperty("Status")
    public String status;

    /**
     * Short log form with only id, description, amount and dateTime; the detail fields added in
     * this class are left out.
     */
    @Override
    public String toString() {
        return "{id=" + id +
                ",desc=" + description +
                ",amount=" + amount +
                ",dateTime=" + dateTime +
                "}";
    }

}
