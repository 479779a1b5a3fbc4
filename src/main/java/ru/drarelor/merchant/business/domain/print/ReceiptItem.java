/*
 * One receipt line: description, amount and count. It is Serializable so that lists of it can be
 * written by Parcel.writeValue inside parcelable receipts.
 */
package ru.drarelor.merchant.business.domain.print;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiptItem implements Serializable {

    @JsonProperty("Desc")
    public String desc;

    @JsonProperty("Amount")
    public double amount;

    @JsonProperty("Count")
    public int count;

    public ReceiptItem() {
    }

    public ReceiptItem(String desc, Double amount, int count) {
        this.desc = desc;
        // A null amount throws NullPointerException on unboxing. A missing JSON Amount or Count
        // simply stays 0.
        this.amount = amount;
        this.count = count;
    }

    @Override
    public String toString() {
        return "{desc=" + desc +
                ",amount=" + amount +
                ",count=" + count +
                "}";
    }
}
