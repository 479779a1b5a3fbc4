/*
 * Refund record of API 3 that is filled from JSON and can also be passed between Android
 * components as a Parcelable. The amount fields pass through RubDeserializer and the date through
 * DateDeserializer, so the ints hold whatever those converters return. The parcel constructor
 * leaves reading to ParcelableObject; CREATOR builds instances and arrays from it, and
 * getClassType returns the runtime class.
 */
package ru.drarelor.merchant.business.domain.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.RubDeserializer;

/**
 * Возврат для внешнего API 3 (суммы в копейках)
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnDetailApi3 extends ParcelableObject {

    /**
     * Id and PaymentId are Integer, so a missing key stays null and NON_NULL omits it on writing.
     */
    @JsonProperty("Id")
    public Integer Id;

    @JsonProperty("PaymentId")
    public Integer PaymentId;

    @JsonProperty("DateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date dateTime;

    /**
     * The int amounts are primitives: an absent key leaves 0, and they are always written because
     * they can never be null.
     */
    @JsonProperty("Amount")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Amount;

    @JsonProperty("PaymentAmount")
    @JsonDeserialize(using = RubDeserializer.class)
    public int PaymentAmount;

    @JsonProperty("Fee")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Fee;

    @JsonProperty("Payout")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Payout;

    @JsonProperty("Description")
    public String Description;

    @JsonProperty("RefundReason")
    public String RefundReason;

    @JsonProperty("CustomerAddress")
    public String CustomerAddress;

    @JsonProperty("RRNCode")
    public String RRNCode;

    @JsonProperty("CardNumber")
    public String CardNumber;

    @JsonProperty("Slip")
    public String Slip;

    @JsonProperty("ReceiptText")
    public ReceiptTextApi3 ReceiptText;

    /**
     * No-argument constructor that Jackson needs; it creates the object first and then fills the
     * public fields.
     */
    public ReturnDetailApi3() {
    }

    public ReturnDetailApi3(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReturnDetailApi3 createFromParcel(Parcel source) {
            return new ReturnDetailApi3(source);
        }

        @Override
        public ReturnDetailApi3[] newArray(int size) {
            return new ReturnDetailApi3[size];
        }
    };
}
