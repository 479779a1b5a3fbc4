/*
 * Describes a cash payment and renders it as a URL query string in toString, appended to the base
 * request's parameters. There are two constructors: one sets a deposit, and the other sets an
 * offline number and leaves deposit at 0.0. toString always writes amount, deposit and the
 * URL-encoded description, and it adds date, coordinates, offline number and tax rate only when
 * they are non-null.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PayCashRequest extends RequestBase {

    public double amount;
    public double deposit;
    /**
     * This field is final, so every constructor must supply the description; it is the only value
     * that toString URL-encodes.
     */
    public final String desc;
    public Date deviceDateTime;
    public Double lat;
    public Double lon;
    public Integer valueAddedTaxRate;
    public String offlineNum;

    public PayCashRequest(
            String device,
            String deviceHash,
            double amount,
            double deposit,
            String desc,
            Date deviceDateTime,
            Double lat,
            Double lon,
            Integer valueAddedTaxRate)
    {
        super(device, deviceHash);
        this.amount = amount;
        this.deposit = deposit;
        this.desc = desc;
        this.deviceDateTime = deviceDateTime;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
    }


    /**
     * Deposit is not set here and keeps its default of 0.0, so toString sends deposit as zero for
     * payments built this way.
     */
    public PayCashRequest(
            String device,
            String deviceHash,
            double amount,
            String desc,
            Date deviceDateTime,
            Double lat,
            Double lon,
            Integer valueAddedTaxRate,
            String offlineNum)
    {
        super(device, deviceHash);
        this.amount = amount;
        this.desc = desc;
        this.deviceDateTime = deviceDateTime;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
        this.offlineNum = offlineNum;
    }


    @Override
    public String toString() {
        String encodeDesc = "";
        // A null description is sent as an empty value; if encoding fails, the message is logged
        // and the description is also sent empty.
        if (desc != null) {
            try {
                encodeDesc = URLEncoder.encode(desc, "UTF-8");
            } catch (Exception ex) {
                Logger.log(ex.getLocalizedMessage());
            }
        }

        // The lon field goes out under the name lng, so with lat null and lon set, only the lng
        // parameter is added. offlineNum and the tax rate are appended as is, without encoding.
        return super.toString() +
                "&amount=" + DecimalSerializer.serialize(amount) +
                "&deposit=" + DecimalSerializer.serialize(deposit) +
                "&description=" + encodeDesc +
                ((deviceDateTime != null)
                        ? ("&deviceDateTime=" + DateSerializer.serialize(deviceDateTime))
                        : ""
                ) +
                ((lat != null)
                        ? ("&lat=" + DoubleSerializer.serialize(lat))
                        : ""
                ) +
                ((lon != null)
                        ? ("&lng=" + DoubleSerializer.serialize(lon))
                        : ""
                ) +
                ((offlineNum != null)
                        ? ("&offlineNum=" + offlineNum)
                        : ""
                ) +
                ((valueAddedTaxRate != null)
                        ? ("&valueAddedTaxRate=" + valueAddedTaxRate)
                        : ""
                );
    }
}
