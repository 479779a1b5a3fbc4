/*
 * Request for one refund's details: the device fields of the base request plus a refund value,
 * which toString appends as a query parameter.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

public class RefundDetailRequest extends RequestBase {

    public String refund;

    public RefundDetailRequest(String initDevice, String initDeviceHash, String initRefund) {
        super(initDevice, initDeviceHash);
        refund = initRefund;
    }

    @Override
    public String toString() {
        return super.toString() + "&refund=" + refund;
    }

}
