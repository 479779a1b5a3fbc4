/*
 * Request that uploads a cash refund of a payment as a query string. The hash is passed in whole;
 * the static getHash4Refund builds it from amount, payment id, reason and device date through
 * EmergencyPayment. ECR data, receipt numbers and data are sent but not hashed.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Параметры запроса для загрузки возврата наличными.
 */
public class UploadCashRefundRequest extends RequestBase {

    /** ID платежа */
    public Integer paymentId;
    public double amount;
    public String reason;
    public Date deviceDateTime;
    public Date ecrDateTime;
    public String ecrSerial;
    public String receiptNum;
    public String receiptDocNum;
    /** Offline номер возврата */
    public String offlineNum;
    public String data;
    public String hash;

    /**
     * Unlike the cash payment hash, deviceHash is passed on as is, without String.valueOf; only
     * the device id is turned into a string.
     */
    public static String getHash4Refund(String deviceHash, int deviceId, double amount, Integer paymentId, String reason,
                                        Date deviceDateTime) {
        return new EmergencyPayment(amount, paymentId, reason,
                deviceDateTime).getHash4Refund(String.valueOf(deviceId), deviceHash);
    }

    /**
     * paymentId arrives as an int and is boxed into the Integer field, so it is never null when
     * set through this constructor.
     */
    public UploadCashRefundRequest(String deviceId, int paymentId, double amount, String reason, Date deviceDateTime,
                                   Date ecrDateTime, String ecrSerial, String receiptNum, String receiptDocNum, String offlineNum, String data,
                                   String hash) {
        // The base class gets a null device hash; the hash field carries the check value instead.
        super(deviceId, null);
        this.paymentId = paymentId;
        this.amount = amount;
        this.reason = reason;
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
        String reasonEncoded = "";
        try {
            // A null reason yields an empty "reason=" pair; an encoding error is logged and gives
            // the same result.
            if (reason != null) {
                reasonEncoded = URLEncoder.encode(reason, "UTF-8");
            }
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }

        // The payment id is sent under the key "payment"; as in the cash payment request, every
        // value after reason is appended without URL encoding.
        return "appVersion=" + appVersion +
                (device != null ? ("&device=" + device) : "") +
                (paymentId != null ? ("&payment=" + paymentId) : "") +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&reason=" + reasonEncoded +
                ((deviceDateTime != null) ? ("&deviceDateTime=" + DateSerializer.serialize(deviceDateTime)) : "") +
                ((ecrDateTime != null) ? ("&ecrDateTime=" + DateSerializer.serialize(ecrDateTime)) : "") +
                ((ecrSerial != null) ? "&ecrSerial=" + ecrSerial : "") +
                ((receiptNum != null) ? "&receiptNum=" + receiptNum : "") +
                ((receiptDocNum != null) ? "&receiptDocNum=" + receiptDocNum : "") +
                ((offlineNum != null) ? ("&offlineNum=" + offlineNum) : "") +
                ((data != null) ? ("&data=" + data) : "") +
                ((hash != null) ? ("&hash=" + hash) : "");
    }
}
