/*
 * Card-track authorization request that, unlike the insurance variants, passes the tax rate
 * straight to AuthRequest, and adds a key version and a reader id to the base query string.
 */
package ru.drarelor.merchant.business.domain.bill;

public class MagneticAuthRequest extends AuthRequest
{
    public String aesMsKeyVersion;
    public String reader;

    public MagneticAuthRequest(
            String id,
            String hash,
            String track,
            double amount,
            String desc,
            Double lat,
            Double lng,
            int readerType,
            String aesMsKeyVersion,
            String reader,
            Integer valueAddedTaxRate)
    {
        super(
                id,
                hash,
                track,
                amount,
                desc,
                lat,
                lng,
                readerType,
                valueAddedTaxRate);

        this.aesMsKeyVersion = aesMsKeyVersion;
        this.reader = reader;
    }

    @Override
    public String toString() {
        // Each extra parameter is appended only when non-null, and the aesMsKeyVersion field goes
        // out under the name aesKeyVersion; with reader null, only the key version is added.
        return super.toString() +
                (aesMsKeyVersion != null ? ("&aesKeyVersion=" + aesMsKeyVersion) : "") +
                (reader != null ? ("&reader=" + reader) : "");
    }
}
