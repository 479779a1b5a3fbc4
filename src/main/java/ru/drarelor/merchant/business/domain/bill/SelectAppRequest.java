/*
 * Request that sends the selected application index together with the reader and the AES and RSA
 * key versions, appended to the base request's query string. Every field is final and set once in
 * the constructor.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SelectAppRequest extends RequestBase {

    private final String reader;
    private final int selectedIndex;
    private final String aesKeyVersion;
    private final String rsaKeyVersion;

    public SelectAppRequest(String device, String deviceHash, int selectedIndex, String reader, String aesKeyVersion,
            String rsaKeyVersion) {
        super(device, deviceHash);
        this.selectedIndex = selectedIndex;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // All four pairs are always appended and their values are not URL-encoded, so a null
        // reader or key version comes out as the text "null".
        return super.toString() + "&selectedIndex=" + selectedIndex + "&reader=" + reader +
                "&aesKeyVersion=" + aesKeyVersion + "&rsaKeyVersion=" + rsaKeyVersion;
    }
}
