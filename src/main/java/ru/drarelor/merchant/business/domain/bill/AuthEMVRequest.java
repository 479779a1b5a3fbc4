/*
 * Appends &key=value pairs for an EMV authorization to RequestBase's string, which receives the
 * device id and hash. Three constructors fill different subsets of fields: reader and key versions
 * with a tax rate, an EMV key, or a card number and expiry date. toString adds the optional fields
 * only when they are non-null, so each constructor yields its own set of parameters.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

public class AuthEMVRequest extends RequestBase {

    private String pan;
    private String expDate;
    public double amount;
    public String description;
    private Double lat;
    private Double lng;
    private String emvData;
    private String emvKey;
    /**
     * Boxed so that the card number constructor can leave it null, which drops readerType from the
     * string.
     */
    private Integer readerType;
    private String reader;
    private String aesKeyVersion;
    private String rsaKeyVersion;
    public Integer valueAddedTaxRate;

    /**
     * Reader-based form; emvKey, pan and expDate stay null and are omitted from the string.
     */
    public AuthEMVRequest(String id, String hash, String emvData, String reader, String aesKeyVersion, String rsaKeyVersion, double amount, String description
            , Double lat, Double lng, int readerType, Integer valueAddedTaxRate) {
        super(id, hash);
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
        this.valueAddedTaxRate = valueAddedTaxRate;
    }

    /**
     * EMV key form; reader, both key versions and the tax rate stay null and are omitted.
     */
    public AuthEMVRequest(String id, String hash, String emvData, String emvKey, double amount, String description
            , Double lat, Double lng, int readerType) {
        super(id, hash);
        this.emvData = emvData;
        this.emvKey = emvKey;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
    }

    /**
     * Card number form; emvData, emvKey, readerType and the reader fields all stay null, so only
     * pan and expDate are added besides the fixed parameters.
     */
    public AuthEMVRequest(String id, String hash, String pan, String expDate, double amount, String description
            , Double lat, Double lng) {
        super(id, hash);
        this.pan = pan;
        this.expDate = expDate;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        // Starts empty, so a failed encode, such as the NullPointerException a null description
        // causes, is caught and still yields "&description=" with no value.
        String encodeDesc = "";
        try {
            encodeDesc = URLEncoder.encode(description, "UTF-8");
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
        // amount, description, lat and lng are appended whichever constructor ran. URLEncoder uses
        // form encoding, so a description of "two items" is sent as two+items.
        return super.toString() +
                (pan != null ? "&pan=" + pan : "") +
                (expDate != null ? "&expDate=" + expDate : "") +
                (emvKey != null ? "&emvKey=" + emvKey : "") +
                (emvData != null ? "&emvData=" + emvData : "") +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&description=" + encodeDesc +
                (readerType != null ? "&readerType=" + readerType : "") +
                (reader != null ? "&reader=" + reader : "") +
                (aesKeyVersion != null ? "&aesKeyVersion=" + aesKeyVersion : "") +
                (rsaKeyVersion != null ? "&rsaKeyVersion=" + rsaKeyVersion : "") +
                "&lat=" + DoubleSerializer.serialize(lat) +
                "&lng=" + DoubleSerializer.serialize(lng) +
                (valueAddedTaxRate != null ? "&valueAddedTaxRate=" + valueAddedTaxRate : "");
    }

}
