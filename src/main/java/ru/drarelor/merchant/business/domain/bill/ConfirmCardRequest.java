/*
 * Appends &key=value pairs to RequestBase's string, which receives the device id and hash. It adds
 * the reader type, the URL-encoded track, the reader serial number and the AES key version.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

public class ConfirmCardRequest extends RequestBase {
    public String track;
    private final int readerType;
    private final String serialNumber;
    private final String aesKeyVersion;

    public ConfirmCardRequest(String id, String hash, String track, int readerType, String serialNumber, String aesKeyVersion) {
        super(id, hash);
        this.track = track;
        this.readerType = readerType;
        this.serialNumber = serialNumber;
        this.aesKeyVersion = aesKeyVersion;

    }

    @Override
    public String toString() {
        // Stays empty if encoding throws, as it does for a null track, so the string still carries
        // "&track=" with no value.
        String encodeTrack = "";
        try {
            encodeTrack = URLEncoder.encode(track, "UTF-8");
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
        // The serial number goes out under the key reader and is left out when null; readerType is
        // a primitive and is always sent.
        return super.toString() +
                "&readerType=" + readerType +
                "&track=" + encodeTrack +
                (serialNumber != null ? "&reader=" + serialNumber : "") +
                (aesKeyVersion != null ? "&aesKeyVersion=" + aesKeyVersion : "");
    }
}
