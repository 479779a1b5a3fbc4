/*
 * Slip details for the external API 3, nested in PaymentDetailApi3 and parceled field by field
 * through the reflective base.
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
 * Данные слипа для внешнего API 3 (суммы в копейках)
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiptTextApi3 extends ParcelableObject {

    @JsonProperty("Outlet")
    public String Outlet;

    /**
     * Amount and Fee both go through RubDeserializer into primitive ints, which stay 0 when a key
     * is absent.
     */
    @JsonProperty("Amount")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Amount;

    @JsonProperty("Fee")
    @JsonDeserialize(using = RubDeserializer.class)
    public int Fee;

    @JsonProperty("MaskedCardNumber")
    public String MaskedCardNumber;

    @JsonProperty("EmvApp")
    public String EmvApp;

    @JsonProperty("EmvAid")
    public String EmvAid;

    /**
     * Primitive like TerminalId, so an absent value reads as 0 and is still written to JSON.
     */
    @JsonProperty("OperationNum")
    public int OperationNum;

    @JsonProperty("RRN")
    public String RRN;

    @JsonProperty("AuthCode")
    public String AuthCode;

    @JsonProperty("MID")
    public String MID;

    @JsonProperty("TerminalId")
    public int TerminalId;

    /**
     * Kept as the raw string from JSON, without date parsing.
     */
    @JsonProperty("DateTime")
    public String DateTime;

    @JsonProperty("Description")
    public String Description;

    @JsonProperty("Organization")
    public String Organization;

    @JsonProperty("Enterprise")
    public String Enterprise;

    public ReceiptTextApi3() {
    }

    public ReceiptTextApi3(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReceiptTextApi3 createFromParcel(Parcel source) {
            return new ReceiptTextApi3(source);
        }

        @Override
        public ReceiptTextApi3[] newArray(int size) {
            return new ReceiptTextApi3[size];
        }
    };
}
