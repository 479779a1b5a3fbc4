/*
 * Immutable holder of a device id, hash, response text, sequence number and timestamp; all five
 * are set once by the constructor, and inside this class only toString reads them back.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ApduCommandRequest extends ResponseBase {

    private final String deviceId;
    private final String hash;
    private final String response;
    private final int sequenceNumber;
    private final Date dateTime;

    public ApduCommandRequest(String deviceId, String hash, String response, int sequenceNumber, Date dateTime) {
        this.deviceId = deviceId;
        this.hash = hash;
        this.response = response;
        this.sequenceNumber = sequenceNumber;
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        // Produces a readable debug form with braces and quoted strings, not the ampersand-joined
        // form the request classes build; null fields print as the text null.
        return "ApduCommandRequest{" +
                "response='" + response + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", hash='" + hash + '\'' +
                ", sequenceNumber=" + sequenceNumber +
                ", dateTime=" + dateTime +
                '}';
    }
}
