/*
 * Reader registration request carrying key versions, an encrypted key value, the reader identifier
 * and its serial number as strings on top of RequestBase's device fields.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

public class RegisterRequest extends RequestBase {

    public String aesEmvKeyVersion;
    public String aesKekKeyVersion;
    public String aesMsKeyVersion;
    public String encryptedAesKeyValue;
    public String reader;
    public String rsaKeyVersion;
    public String serialNumber;

    /**
     * Device and hash come first, then seven strings in alphabetical order of their names; since
     * all are String, swapping two arguments compiles without complaint but sends the wrong
     * values.
     */
    public RegisterRequest(String device, String deviceHash, String aesEmvKeyVersion, String aesKekKeyVersion, String aesMsKeyVersion, String encryptedAesKeyValue, String reader, String rsaKeyVersion, String serialNumber) {
        super(device, deviceHash);
        this.aesEmvKeyVersion = aesEmvKeyVersion;
        this.aesKekKeyVersion = aesKekKeyVersion;
        this.aesMsKeyVersion = aesMsKeyVersion;
        this.encryptedAesKeyValue = encryptedAesKeyValue;
        this.reader = reader;
        this.rsaKeyVersion = rsaKeyVersion;
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Writes all seven pairs unconditionally, with nulls rendered as the text null.
        return super.toString() +
                "&aesEmvKeyVersion=" + aesEmvKeyVersion +
                "&aesKekKeyVersion=" + aesKekKeyVersion +
                "&aesMsKeyVersion=" + aesMsKeyVersion +
                "&encryptedAesKeyValue=" + encryptedAesKeyValue +
                "&reader=" + reader +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&serialNumber=" + serialNumber;
    }
}
