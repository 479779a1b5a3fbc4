/*
 * Card operation slip data read from JSON and passed between components as a Parcelable via the
 * reflective base. Several JSON keys map to differently named fields: EmvApp to
 * cardApplicationName, EmvAid to cardApplicationId, MID to merchantId. Boxed numeric fields stay
 * null when absent, so NON_NULL leaves them out on output.
 */
package ru.drarelor.merchant.business.domain.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * Чек терминала (слип) по карточной операции
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TerminalReceipt4Print extends ParcelableObject {

    @JsonProperty("Outlet")
    public String outlet;

    @JsonProperty("Amount")
    public Double amount;

    @JsonProperty("Fee")
    public Double fee;

    /**
     * The parcel order uses Java field names, not JSON keys, so this field follows
     * cardApplicationId and precedes company.
     */
    @JsonProperty("EmvApp")
    public String cardApplicationName;

    @JsonProperty("MaskedCardNumber")
    public String maskedCardNumber;

    @JsonProperty("EmvAid")
    public String cardApplicationId;

    @JsonProperty("Id")
    public Integer id;

    @JsonProperty("RRN")
    public String rrn;

    @JsonProperty("AuthCode")
    public String authCode;

    @JsonProperty("MID")
    public String merchantId;

    @JsonProperty("TerminalId")
    public Integer terminalId;

    /**
     * Read as a Date through DateDeserializer, unlike the plain string DateTime in
     * ReceiptTextApi3.
     */
    @JsonProperty("DateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date dateTime;

    @JsonProperty("Description")
    public String description;

    @JsonProperty("Company")
    public String company;

    @JsonProperty("CompanyInn")
    public String companyInn;

    @JsonProperty("Organization")
    public String organization;

    @JsonProperty("OrganizationInn")
    public String organizationInn;

    @JsonProperty("Phone")
    public String phone;

    public TerminalReceipt4Print() {
    }

    public TerminalReceipt4Print(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TerminalReceipt4Print createFromParcel(Parcel source) {
            // Fields are read back in the order writeToParcel wrote them: amount, authCode,
            // cardApplicationId and so on, alphabetically.
            return new TerminalReceipt4Print(source);
        }

        @Override
        public TerminalReceipt4Print[] newArray(int size) {
            return new TerminalReceipt4Print[size];
        }
    };
}
