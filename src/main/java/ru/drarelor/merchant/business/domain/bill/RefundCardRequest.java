/*
 * Request to refund a payment to a card read by its track, rendered by toString as query
 * parameters. It matches the EMV refund request, except that track replaces the EMV data and there
 * is no RSA key version.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class RefundCardRequest extends RequestBase {

    public String payment;
    public Double amount;
    public String reason;

    public String track;
    public String reader;
    public String aesKeyVersion;

    public Integer readerType;

    public RefundCardRequest(
            String payment,
            String device,
            String deviceHash,
            Double amount,
            String reason,
            String track,
            String reader,
            String aesKeyVersion,
            Integer readerType
    )
    {
        super(device, deviceHash);

        this.payment = payment;
        this.amount = amount;
        this.reason = reason;

        this.track = track;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;

        this.readerType = readerType;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        // Only the reason is URL-encoded; any exception, such as from a null reason, is swallowed
        // and leaves reason empty.
        try {
            encodeReason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception ex) {
        }

        // All parameters are always written; track and the other values go out unencoded, with
        // null rendered as the text null.
        return super.toString() +
                "&payment=" + payment +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&reason=" + encodeReason +
                "&track=" + track +
                "&reader=" + reader +
                "&aesKeyVersion=" + aesKeyVersion +
                "&readerType=" + readerType;
    }
}
