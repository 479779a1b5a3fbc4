/*
 * Request that sends a receipt's fiscal data: payment, ptk, fiscalization type, number, items,
 * deposit and print text. The field names serve as JSON keys, and null members are left out.
 */
package ru.drarelor.merchant.business.domain.print;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.RequestBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutReceiptRequest extends RequestBase {

    @JsonProperty
    public Integer payment;

    @JsonProperty
    public String ptk;

    @JsonProperty
    public FiscalizationType type;

    @JsonProperty
    public String num;

    @JsonProperty
    public ArrayList<ReceiptItem> items;

    @JsonProperty
    public Double deposit;

    @JsonProperty
    public String printText;

    public PutReceiptRequest(int payment, int device, String deviceHash, String ptk, FiscalizationType type, String num,
                             ArrayList<ReceiptItem> items, Double deposit, String printText) {
        // Passing null skips RequestBase's string parsing; the int device is then boxed straight
        // into the field.
        super(null, deviceHash);
        this.device = device;
        this.payment = payment;
        this.ptk = ptk;
        this.type = type;
        this.num = num;
        this.items = items;
        this.deposit = deposit;
        this.printText = printText;
    }
}
