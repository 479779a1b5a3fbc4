/*
 * Request for statistics over a date range. toString extends the base query string with both dates
 * formatted by DateSerializer and, only when status has been set, a status parameter.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class StatisticRequest extends RequestBase {

    public Date dateTimeFrom;
    public Date dateTimeTill;
    /**
     * Optional filter that the constructor does not set; while it is null, it is left out of the
     * query.
     */
    public Integer status;

    public StatisticRequest(String initDevice, String initDeviceHash, Date initDateTimeFrom, Date initDateTimeTill) {
        super(initDevice, initDeviceHash);
        dateTimeFrom = initDateTimeFrom;
        dateTimeTill = initDateTimeTill;
    }

    @Override
    public String toString() {
        return super.toString()
                + "&dateTimeFrom=" + DateSerializer.serialize(dateTimeFrom)
                + "&dateTimeTill=" + DateSerializer.serialize(dateTimeTill)
                + (status != null ? "&status=" + status : "");
    }

}
