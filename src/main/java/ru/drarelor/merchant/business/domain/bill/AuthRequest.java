/*
 * Appends &key=value pairs to RequestBase's string, which receives the device id and hash. It adds
 * card track data, the amount, a description, the reader type, coordinates and an optional tax
 * rate.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

public class AuthRequest extends RequestBase {

    public String track;
    public double amount;
    public String description;
    public Double lat;
    public Double lng;
    public int readerType;
    public Integer valueAddedTaxRate;

    public AuthRequest(String id, String hash, String track, double amount, String description
            , Double lat, Double lng, int readerType, Integer valueAddedTaxRate) {
        super(id, hash);
        this.track = track;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
        this.valueAddedTaxRate = valueAddedTaxRate;
    }

    @Override
    public String toString() {
        // Null means no description parameter at all. Unlike AuthEMVRequest, a null description is
        // skipped before encoding, so no exception is thrown or caught.
        String encodeDesc = null;
        if (description != null) {
            try {
                encodeDesc = URLEncoder.encode(description, "UTF-8");
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
        // readerType is a primitive and is always sent; track and the tax rate appear only when
        // non-null, and the amount is formatted by DecimalSerializer.
        return super.toString() +
                (track != null ? "&track=" + track : "") +
                "&amount=" + DecimalSerializer.serialize(amount) +
                (encodeDesc != null ? "&description=" + encodeDesc : "") +
                "&readerType=" + readerType +
                "&lat=" + DoubleSerializer.serialize(lat) +
                "&lng=" + DoubleSerializer.serialize(lng) +
                (valueAddedTaxRate != null ? "&valueAddedTaxRate=" + valueAddedTaxRate : "");
    }

}
