/*
 * Requests one insurance installment's details; toString appends the installment pair after
 * RequestBase's string and writes a null value as the text null.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

public class InsuranceDetailRequest extends RequestBase {

    public String installment;

    public InsuranceDetailRequest(String initDevice, String initDeviceHash, String initInstallment) {
        super(initDevice, initDeviceHash);
        this.installment = initInstallment;
    }

    @Override
    public String toString() {
        return super.toString() + "&installment=" + installment;
    }

}
