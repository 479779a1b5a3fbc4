/*
 * Requests one chargeback's details; toString puts the chargeback pair after the base string, so a
 * null value appears as the text null.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

public class ChargebackDetailRequest extends RequestBase {

    public String chargeback;

    public ChargebackDetailRequest(String initDevice, String initDeviceHash, String initChargeback) {
        super(initDevice, initDeviceHash);
        chargeback = initChargeback;
    }

    @Override
    public String toString() {
        return super.toString() + "&chargeback=" + chargeback;
    }

}
