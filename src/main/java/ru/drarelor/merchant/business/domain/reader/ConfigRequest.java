/*
 * Reader configuration request: key versions, reader identifier and maximum message size, all kept
 * as strings and appended to the device fields of RequestBase.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

public class ConfigRequest extends RequestBase {

    public String aesEmvKeyVersion;
    public String reader;
    public String rsaKeyVersion;
    public String maxMessageSize;

    public ConfigRequest(String device, String deviceHash, String aesEmvKeyVersion, String reader, String rsaKeyVersion, String maxMessageSize) {
        super(device, deviceHash);
        this.aesEmvKeyVersion = aesEmvKeyVersion;
        this.reader = reader;
        this.rsaKeyVersion = rsaKeyVersion;
        this.maxMessageSize = maxMessageSize;
    }

    @Override
    public String toString() {
        // Every pair is always written, with no null check; a null field shows up as the text
        // null, for example &reader=null.
        return super.toString() +
                "&aesEmvKeyVersion=" + aesEmvKeyVersion +
                "&reader=" + reader +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&maxMessageSize=" + maxMessageSize;
    }
}
