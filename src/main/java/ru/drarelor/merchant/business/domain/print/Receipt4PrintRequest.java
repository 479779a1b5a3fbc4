/*
 * Request for a receipt to print by payment id, with an optional receipt type. Neither constructor
 * sets items, so it stays null and is left out of the JSON.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt4PrintRequest extends RequestBase {

    @JsonProperty
    public String payment;

    @JsonProperty
    public Integer receiptType;

    @JsonProperty
    public ReceiptItem[] items;

    public Receipt4PrintRequest(String payment, String device, String deviceHash, Integer receiptType) {
        super(device, deviceHash);
        this.payment = payment;
        this.receiptType = receiptType;
    }

    public Receipt4PrintRequest(String payment, String device, String deviceHash) {
        // A null receiptType leaves it out of both the JSON and toString.
        this(payment, device, deviceHash, null);
    }

    @Override
    public String toString() {
        // Produces, for example, "appVersion=1&device=5&hash=h&payment=77&receiptType=1".
        return super.toString() +
                "&payment=" + payment +
                (receiptType != null ? "&receiptType=" + receiptType : "");
    }
}
