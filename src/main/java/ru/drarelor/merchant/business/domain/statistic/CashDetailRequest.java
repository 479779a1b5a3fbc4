/*
 * Asks for the details of one cash payment; toString adds the cashPayment pair after RequestBase's
 * string and writes null literally when the value is missing.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

public class CashDetailRequest extends RequestBase {

    public String cashPayment;

    public CashDetailRequest(String initDevice, String initDeviceHash, String initCashPayment) {
        super(initDevice, initDeviceHash);
        this.cashPayment = initCashPayment;
    }

    @Override
    public String toString() {
        return super.toString() + "&cashPayment=" + cashPayment;
    }

}
