/*
 * Request that uploads a cash payment as a query string. Its constructors either derive the hash
 * from the device hash or take a ready hash. The derived hash comes from EmergencyPayment and
 * covers only amount, desc, lat, lon, VAT rate, device date and offline number. The ECR fields,
 * receipt numbers and data are sent but never hashed.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Параметры запроса для загрузки платежа наличными.
 */
public class UploadCashPaymentRequest extends RequestBase {

    public double amount;
    public String desc;
    public Double lat;
    public Double lon;
    public Integer valueAddedTaxRate;
    public Date deviceDateTime;
    public Date ecrDateTime;
    public String ecrSerial;
    public String receiptNum;
    public String receiptDocNum;
    /** Offline номер платежа */
    public String offlineNum;
    public String data;
    public String hash;

    /**
     * The device hash is used only to compute the hash; the base class gets null in its place.
     */
    public UploadCashPaymentRequest(String deviceId, String deviceHash, double amount, String desc, Double lat,
                                    Double lon, Integer valueAddedTaxRate, Date deviceDateTime, Date ecrDateTime, String ecrSerial,
                                    String receiptNum, String receiptDocNum, String offlineNum, String data) {
        super(deviceId, null);
        this.amount = amount;
        this.desc = desc;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
        this.deviceDateTime = deviceDateTime;
        this.ecrDateTime = ecrDateTime;
        this.ecrSerial = ecrSerial;
        this.receiptNum = receiptNum;
        this.receiptDocNum = receiptDocNum;
        this.offlineNum = offlineNum;
        this.data = data;

        // Must come after every field assignment above, because getHash reads the fields that have
        // just been set.
        this.hash = getHash(deviceHash);
    }

    /**
     * Passes the inherited device value as the int device id, so the hash uses the same inputs as
     * a direct call to the static overload.
     */
    public String getHash(String deviceHash) {
        return getHash(deviceHash, device, amount, desc, lat, lon, valueAddedTaxRate, deviceDateTime, offlineNum);
    }

    /**
     * String.valueOf turns a null deviceHash into the text "null", so the hash is still computed
     * instead of failing.
     */
    public static String getHash(String deviceHash, int deviceId, double amount, String desc, Double lat, Double lon,
                                 Integer valueAddedTaxRate, Date deviceDateTime, String offlineNum) {
        return new EmergencyPayment(amount, desc, lat, lon, valueAddedTaxRate, deviceDateTime,
                offlineNum).getHash(String.valueOf(deviceId), String.valueOf(deviceHash));
    }

    /**
     * Same fields as the first constructor, but the hash is stored as given and is not checked
     * against the other fields.
     */
    public UploadCashPaymentRequest(String deviceId, double amount, String desc, Double lat, Double lon,
                                    Integer valueAddedTaxRate, Date deviceDateTime, Date ecrDateTime, String ecrSerial, String receiptNum,
                                    String receiptDocNum, String offlineNum, String data, String hash) {
        super(deviceId, null);
        this.amount = amount;
        this.desc = desc;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
        this.deviceDateTime = deviceDateTime;
        this.ecrDateTime = ecrDateTime;
        this.ecrSerial = ecrSerial;
        this.receiptNum = receiptNum;
        this.receiptDocNum = receiptDocNum;
        this.offlineNum = offlineNum;
        this.data = data;

        this.hash = hash;
    }

    @Override
    public String toString() {
        String descEncoded = "";
        try {
            // A null desc is skipped and leaves descEncoded empty; an encoding failure is logged
            // and also leaves it empty.
            if (desc != null) {
                descEncoded = URLEncoder.encode(desc, "UTF-8");
            }
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }

        // Starts from appVersion instead of the base toString. desc is sent as "description" and
        // lon as "lng", and every value after receiptNum except desc is appended without URL
        // encoding. For example, with lat null and lon set, only the "&lng=" pair appears.
        return "appVersion=" + appVersion +
                (device != null ? ("&device=" + device) : "") +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&description=" + descEncoded +
                (lat != null ? "&lat=" + DoubleSerializer.serialize(lat) : "") +
                (lon != null ? "&lng=" + DoubleSerializer.serialize(lon) : "") +
                ((valueAddedTaxRate != null) ? ("&valueAddedTaxRate=" + valueAddedTaxRate) : "") +
                ((deviceDateTime != null) ? ("&deviceDateTime=" + DateSerializer.serialize(deviceDateTime)) : "") +
                ((ecrDateTime != null) ? ("&ecrDateTime=" + DateSerializer.serialize(ecrDateTime)) : "") +
                ((ecrSerial != null) ? "&ecrSerial=" + ecrSerial : "") +
                ((receiptNum != null) ? "&receiptNum=" + receiptNum : "") +
                ((receiptDocNum != null) ? "&receiptDocNum=" + receiptDocNum : "")
                + ((offlineNum != null) ? ("&offlineNum=" + offlineNum) : "") +
                ((data != null) ? ("&data=" + data) : "") +
                ((hash != null) ? ("&hash=" + hash) : "");
    }
}
