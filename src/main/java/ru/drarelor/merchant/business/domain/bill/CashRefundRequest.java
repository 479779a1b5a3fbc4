/*
 * Appends &key=value pairs for a cash refund to RequestBase's string, which receives the device id
 * and hash. It adds the payment id, RRN, amount, device time and reason.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class CashRefundRequest extends RequestBase {
    public String desc = "";
    /**
     * Set to the moment the object is created, not the moment the request is sent.
     */
    public Date deviceDateTime = new Date();
    public Integer payment;
    private String rrn;
    public Double amount;
    public String reason;
    public String offlineNum;


    public CashRefundRequest(Integer payment, String device, String deviceHash, Double amount, String reason, String rrn, String desc) {
        super(device, deviceHash);
        this.payment = payment;
        this.rrn = rrn;
        this.amount = amount;
        this.reason = reason;
        this.desc = desc;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        // String.valueOf yields the Date.toString text, which holds spaces and colons, so it is
        // URL-encoded next.
        String encodeDate = String.valueOf(deviceDateTime);
        try {
            // The date is encoded before the reason, so when a null reason makes the second call
            // throw, the date is still encoded and the reason goes out empty.
            encodeDate = URLEncoder.encode(encodeDate, "UTF-8");
            encodeReason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception ignored) {
        }

        return super.toString() +
                (payment != null ? "&payment=" + payment : "") +
                (rrn != null && rrn.length() > 0 ? "&rrn=" + rrn : "") +
                (amount != null ? "&amount=" + DecimalSerializer.serialize(amount) : "") +
                (deviceDateTime != null ? "&deviceDateTime=" + encodeDate : "") +
                "&reason=" + encodeReason;

    }
}
