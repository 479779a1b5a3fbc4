/*
 * Request to refund a payment to a card using EMV data, rendered by toString as query parameters
 * after the base ones. The reader type is kept as an Integer, so it can be null.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class RefundCardEmvRequest extends RequestBase {

    public String payment;
    public Double amount;
    public String reason;

    public String emvData;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;

    public Integer readerType;

    public RefundCardEmvRequest(
            String payment,
            String device,
            String deviceHash,
            Double amount,
            String reason,
            String emvData,
            String reader,
            String aesKeyVersion,
            String rsaKeyVersion,
            Integer readerType
    ) {
        super(device, deviceHash);

        this.payment = payment;
        this.amount = amount;
        this.reason = reason;

        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;

        this.readerType = readerType;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        // Only the reason is URL-encoded; if encoding throws, as it does for a null reason, the
        // exception is swallowed and reason is sent empty.
        try {
            encodeReason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception ignored) {
        }

        // Every parameter is always written, with amount formatted by DecimalSerializer; the other
        // string values and readerType are appended without encoding, so a null shows up as the
        // text null.
        return super.toString() +
                "&payment=" + payment +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&reason=" + encodeReason +
                "&emvData=" + emvData +
                "&reader=" + reader +
                "&aesKeyVersion=" + aesKeyVersion +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&readerType=" + readerType;
    }
}
