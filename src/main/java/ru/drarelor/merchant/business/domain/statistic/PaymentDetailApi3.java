/*
 * Payment record for the external API 3, read from JSON and parceled by the reflective base; the
 * nested ReceiptText is itself a ParcelableObject.
 */
package ru.drarelor.merchant.business.domain.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.RubDeserializer;

/**
 * Платёж для внешнего API 3 (суммы в копейках)
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDetailApi3 extends ParcelableObject {

    @JsonProperty("Payment")
    public Integer Payment;

    /**
     * Parsed by RubDeserializer; as a primitive int it stays 0 when the key is absent.
     */
    @JsonProperty("Amount")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Amount;

    @JsonProperty("CardNumber")
    public String CardNumber;

    @JsonProperty("AuthorizationCode")
    public String AuthorizationCode;

    @JsonProperty("RRNCode")
    public String RRNCode;

    @JsonProperty("Slip")
    public String Slip;

    /**
     * Parcel.writeValue writes this as a nested Parcelable, and it is rebuilt through its CREATOR
     * using the class loader from getClassType().
     */
    @JsonProperty("ReceiptText")
    public ReceiptTextApi3 ReceiptText;

    public PaymentDetailApi3() {
    }

    public PaymentDetailApi3(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PaymentDetailApi3 createFromParcel(Parcel source) {
            // Parcel order follows case-sensitive name sorting: Amount, AuthorizationCode,
            // CardNumber, Payment, RRNCode, ReceiptText, Slip. RRNCode precedes ReceiptText
            // because uppercase R sorts before e.
            return new PaymentDetailApi3(source);
        }

        @Override
        public PaymentDetailApi3[] newArray(int size) {
            return new PaymentDetailApi3[size];
        }
    };
}
