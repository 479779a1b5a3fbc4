/*
 * Holds the data of one sale or refund and produces digests over it. The seven-argument
 * constructor fills a sale and copies the device time into ecrDateTime, while the four-argument
 * one fills a refund from a payment ID, a reason and the device time. Both hash methods join
 * fields into one string in a fixed order, write null fields as empty text and hash the result
 * through Cryptography, so reordering or reformatting any part changes the digest.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Cryptography;

public class EmergencyPayment {

    public int id;
    public double amount;
    public String description;
    public String reason;
    public Double lat;
    public Double lon;
    public Date deviceDateTime;
    public Date ecrDateTime;
    public String ecrSerial;
    public String receiptNum;
    public String receiptDocNum;
    public String data;
    public String hash;
    public String offlineNum;
    public Integer paymentId;
    public Integer valueAddedTaxRate;

    public EmergencyPayment() {
    }

    public EmergencyPayment(
            double initAmount,
            String initDesc,
            Double initLat,
            Double initLon,
            Integer initVat,
            Date initDeviceTime,
            String initOfflineNum
    ) {
        this.amount = initAmount;
        this.description = initDesc;
        this.lat = initLat;
        this.lon = initLon;
        this.valueAddedTaxRate = initVat;
        this.deviceDateTime = initDeviceTime;
        this.ecrDateTime = initDeviceTime;
        this.offlineNum = initOfflineNum;
    }

    public EmergencyPayment(double initAmount, Integer initPayment, String initReason, Date initDeviceTime) {
        this.amount = initAmount;
        this.paymentId = initPayment;
        this.reason = initReason;
        this.deviceDateTime = initDeviceTime;
    }

    /**
     * Works in two rounds: the first hashes merchantId, paymentId, amount, reason and device time
     * and lowercases the result; the second hashes deviceHash followed by that first result and
     * lowercases again. The local data hides the data field, which is not part of this digest, and
     * the result is returned without being stored in the hash field.
     */
    public String getHash4Refund(String merchantId, String deviceHash) {
        String data = merchantId + (paymentId != null ? paymentId.toString() : "") + DecimalSerializer.serialize(amount) + (reason != null ? reason : "") + (deviceDateTime != null ? DateSerializer.serialize(deviceDateTime) : "");
        Logger.log("Data: " + data);
        String firstHash = deviceHash + Cryptography.getHash(data.getBytes()).toLowerCase();
        String hash = Cryptography.getHash(firstHash.getBytes()).toLowerCase();
        Logger.log("Hash: " + hash);
        return hash;
    }

    public String getHash(String merchantId, String deviceHash) {
        String data = merchantId + deviceHash +
                (paymentId != null ? paymentId.toString() : "") + DecimalSerializer.serialize(amount) +
                (description != null ? description : "") +
                (reason != null ? reason : "") +
                (lat != null ? DoubleSerializer.serialize(lat) : "") + (lon != null ? DoubleSerializer.serialize(lon) : "") +
                (deviceDateTime != null ? DateSerializer.serialize(deviceDateTime) : "") +
                (ecrDateTime != null ? DateSerializer.serialize(ecrDateTime) : "") +
                (ecrSerial != null ? ecrSerial : "") + (receiptNum != null ? receiptNum :"") + (receiptDocNum != null ? receiptDocNum :"") +
                (this.data != null ? this.data : "") +
                (offlineNum != null ? offlineNum : "") +
                (valueAddedTaxRate != null ? valueAddedTaxRate.toString() : "");
        // Here deviceHash sits inside the single hashed string, the field data is read through
        // this.data because the local name hides it, and the digest is not lowercased, unlike in
        // getHash4Refund.
        String hash = Cryptography.getHash(data.getBytes());
        Logger.log("Hash: " + hash);
        return hash;
    }
}
