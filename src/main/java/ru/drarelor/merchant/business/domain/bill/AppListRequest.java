/*
 * Carries EMV data, the reader and two key versions, while the device id and hash go to
 * RequestBase; toString appends the four values as &key=value pairs to RequestBase's own string.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AppListRequest extends RequestBase {


    private final String emvData;
    private final String reader;
    private final String aesKeyVersion;
    private final String rsaKeyVersion;

    public AppListRequest(String deviceId, String hash, String emvData, String reader, String aesKeyVersion, String rsaKeyVersion) {
        super(deviceId, hash);
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // Every value is appended as is, with no null check and no URL encoding, so a null
        // argument appears as the text null.
        return super.toString() +
                "&emvData=" + emvData +
                "&reader=" + reader +
                "&aesKeyVersion=" + aesKeyVersion +
                "&rsaKeyVersion=" + rsaKeyVersion;
    }
}
