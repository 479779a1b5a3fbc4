/*
 * Appends &key=value pairs to RequestBase's string, which receives the device id and hash. It adds
 * the amount, description, sequence number, reader, key versions and a timestamp, all held in
 * final fields that the constructor sets once.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EmvInitRequest extends RequestBase {

    private final String desc;
    private final double amount;
    private final int sequenceNumber;
    private final Date dateTime;
    private final String reader;
    private final String aesKeyVersion;
    private final String rsaKeyVersion;

    public EmvInitRequest(String deviceId, String hash, double amount, String desc,
                          int sequenceNumber, Date dateTime, String reader, String aesKeyVersion, String rsaKeyVersion) {
        super(deviceId, hash);
        this.desc = desc;
        this.amount = amount;
        this.sequenceNumber = sequenceNumber;
        this.dateTime = dateTime;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // Left empty if encoding fails, for example on a null description; this class then logs
        // the whole exception rather than just its message.
        String encodeDesc = "";
        try {
            encodeDesc = URLEncoder.encode(desc, "UTF-8");
        } catch (Exception e) {
            Logger.log(e);
        }
        // reader and both key versions have no null check and print as null when absent, and the
        // description becomes an empty value if encoding failed. amount and dateTime are formatted
        // by DecimalSerializer and DateSerializer.
        return super.toString() +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&description=" + encodeDesc +
                "&sequenceNumber=" + sequenceNumber +
                "&reader=" + reader +
                "&aesKeyVersion=" + aesKeyVersion +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&dateTime=" + DateSerializer.serialize(dateTime);
    }
}
