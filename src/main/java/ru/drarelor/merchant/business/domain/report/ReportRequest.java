/*
 * Report query for a given date, appended to RequestBase's text form through DateSerializer;
 * unlike the shift-closing request, its date field is public.
 */
package ru.drarelor.merchant.business.domain.report;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class ReportRequest extends RequestBase {

    public Date dateTime;

    public ReportRequest(String device, String deviceHash, Date dateTime) {
        super(device, deviceHash);
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return super.toString() +
                "&dateTime=" + DateSerializer.serialize(dateTime);
    }
}
