/*
 * Receipt data received from the server for printing, also passed between components as a
 * Parcelable through the reflective base. Jackson fills the annotated fields, and getOFDPrintText
 * turns the fiscal details into the closing lines of the printed receipt. Primitive fields
 * (cashRegisterId, cardType, vatSum, vatRate) read as 0 when the JSON lacks them.
 */
package ru.drarelor.merchant.business.domain.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.common.utils.SystemTools;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt4Print extends ParcelableObject {

    /**
     * Kept out of JSON but still parceled, since the base skips only static, transient and
     * synthetic fields.
     */
    @JsonIgnore
    public int tId;

    @JsonProperty("CashRegisterId")
    public int cashRegisterId;

    @JsonProperty("ErrorMessage")
    public String errorMessage;

    @JsonProperty("Ptk")
    public String ptk;

    @JsonProperty("CardType")
    public int cardType;

    @JsonProperty("LastFourDigits")
    public String lastFourDigits;

    @JsonProperty("Deposit")
    public Double deposit;

    @JsonProperty("Company")
    public String company;

    @JsonProperty("CompanyAddress")
    public String companyAddress;

    @JsonProperty("Phone")
    public String phone;

    @JsonProperty("INN")
    public String inn;

    @JsonProperty("OfflineNum")
    public String offlineNum;

    /**
     * Parsed by DateDeserializer instead of Jackson's default date handling.
     */
    @JsonProperty("DateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    public Date dateTime;

    /**
     * ReceiptItem is Serializable, so the list can go through Parcel.writeValue.
     */
    @JsonProperty("Items")
    public ArrayList<ReceiptItem> items;

    @JsonProperty("VatSum")
    public double vatSum;

    @JsonProperty("VatRate")
    public int vatRate;

    /**
     * This field comes first in the parcel: names are sorted case-sensitively and uppercase
     * letters precede lowercase, so URLQRcode goes before cardType.
     */
    @JsonProperty("URLQRcode")
    public String URLQRcode;

    @JsonProperty("OfdName")
    public String ofdName;

    @JsonProperty("ShiftNumber")
    public String shiftNumber;

    @JsonProperty("ReceiptNumber")
    public String receiptNumber;

    @JsonProperty("FiscalDriveNumber")
    public String fiscalDriveNumber;

    @JsonProperty("FiscalDocumentNumber")
    public String fiscalDocumentNumber;

    @JsonProperty("FiscalSign")
    public String fiscalSign;

    @JsonProperty("CheckUrl")
    public String checkUrl;

    public Receipt4Print() {
    }

    public Receipt4Print(Parcel source) {
        super(source);
    }

    /**
     * Строки фискальных реквизитов ОФД в конце чека
     */
    @JsonIgnore
    public String[] getOFDPrintText() {
        // The header line and the cash register code line are always present, and the code shows 0
        // when unset. Other lines appear only for non-null values. For example, with only ofdName
        // and fiscalSign set, the result has four lines: header, the ofdName line, the code line
        // and the fiscalSign line.
        ArrayList<String> lines = new ArrayList<String>();
        lines.add("Кассовый чек");
        if (ofdName != null)
            lines.add("ОФД - " + ofdName);
        if (shiftNumber != null)
            lines.add("Смена #" + shiftNumber);
        if (receiptNumber != null)
            lines.add("Чек #" + receiptNumber);
        lines.add("Код ККТ: " + cashRegisterId);
        if (fiscalDriveNumber != null)
            lines.add("ФН: " + fiscalDriveNumber);
        if (fiscalDocumentNumber != null)
            lines.add("ФД: " + fiscalDocumentNumber);
        if (fiscalSign != null)
            lines.add("ФП: " + fiscalSign);
        if (dateTime != null)
            lines.add("Время: " + SystemTools.formatDate4(dateTime));
        if (checkUrl != null)
            lines.add("Для проверки чека зайдите на сайт: " + checkUrl);
        return lines.toArray(new String[lines.size()]);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Receipt4Print createFromParcel(Parcel source) {
            // Rebuilds the receipt through the parcel constructor, which reads fields in the same
            // order writeToParcel wrote them.
            return new Receipt4Print(source);
        }

        @Override
        public Receipt4Print[] newArray(int size) {
            return new Receipt4Print[size];
        }
    };
}
