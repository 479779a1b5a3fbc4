/*
 * Shift-closing request that adds a timestamp to RequestBase's device fields and renders it with
 * DateSerializer.
 */
package ru.drarelor.merchant.business.domain.report;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloseShiftRequest extends RequestBase {

    /**
     * Private with no accessor; toString is its only reader here, and it always passes the date
     * through DateSerializer.serialize.
     */
    private Date dateTime;

    public CloseShiftRequest(String device, String deviceHash, Date dateTime) {
        super(device, deviceHash);
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return super.toString() +
                "&dateTime=" + DateSerializer.serialize(dateTime);
    }
}
