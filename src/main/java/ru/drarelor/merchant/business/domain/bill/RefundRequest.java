/*
 * Holds the parameters of a payment refund request and renders them as a URL-encoded query string
 * that extends the base request's string. The constructors differ in whether the payment id is
 * given as an Integer or parsed from a String, and in whether rrn or desc is set.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Параметры запроса возврата платежа.
 */
public class RefundRequest extends RequestBase {

    /** Примечание к возврату (чеку) */
    public String desc = "";
    /** Дата и время устройства */
    public Date deviceDateTime = new Date();
    /** Offline номер возврата */
    public String offlineNum;
    public Double amount;
    public String reason;
    /** Payment ID */
    public Integer payment;
    /**
     * Set only by the two Integer-payment constructors; it stays null otherwise, and toString then
     * leaves out the rrn pair.
     */
    private String rrn;

    /**
     * The first two constructors take the same values and differ only in the order of the amount,
     * reason and rrn arguments, which lets Java tell them apart by type.
     */
    public RefundRequest(Integer payment, String device, String deviceHash, Double amount, String reason, String rrn) {
        super(device, deviceHash);
        this.payment = payment;
        this.rrn = rrn;
        this.reason = reason;
        this.amount = amount;
    }

    public RefundRequest(Integer payment, String device, String deviceHash, String reason, String rrn, Double amount) {
        super(device, deviceHash);
        this.payment = payment;
        this.rrn = rrn;
        this.amount = amount;
        this.reason = reason;
    }

    /**
     * Integer.valueOf throws NumberFormatException when payment is null or not a decimal number,
     * so such input fails here before any field is set.
     */
    public RefundRequest(String payment, String device, String deviceHash, Double amount, String reason) {
        super(device, deviceHash);
        this.payment = Integer.valueOf(payment);
        this.amount = amount;
        this.reason = reason;
    }

    /**
     * The only constructor that sets desc; toString never adds desc, so it affects only code that
     * reads the field directly.
     */
    public RefundRequest(String payment, String device, String deviceHash, Double amount, String desc, String reason) {
        super(device, deviceHash);
        this.payment = Integer.valueOf(payment);
        this.amount = amount;
        this.desc = desc;
        this.reason = reason;
    }

    @Override
    public String toString() {
        String reasonEncoded = "";
        String dateEncoded = String.valueOf(deviceDateTime);
        // The date is encoded before the reason, so a null reason, which makes URLEncoder throw,
        // still leaves an encoded date. The exception is swallowed and reasonEncoded stays empty.
        try {
            dateEncoded = URLEncoder.encode(dateEncoded, "UTF-8");
            reasonEncoded = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception e) {
        }
        // rrn is added only when it is non-empty, but reason is always added, even as an empty
        // value. For example, payment 12 with rrn "" gives "&payment=12" with no rrn pair,
        // followed by amount, date and "&reason=".
        return super.toString() +
                (payment != null ? "&payment=" + payment : "") +
                ((rrn != null) && (rrn.length() > 0) ? "&rrn=" + rrn : "") +
                (amount != null ? "&amount=" + DecimalSerializer.serialize(amount) : "") +
                (deviceDateTime != null ? "&deviceDateTime=" + dateEncoded : "") +
                (offlineNum != null ? "&offlineNum=" + offlineNum : "") +
                "&reason=" + reasonEncoded;
    }
}
