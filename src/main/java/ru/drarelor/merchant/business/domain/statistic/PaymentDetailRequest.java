/*
 * Requests payment details either by payment ID alone or by payment ID, RRN and amount.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class PaymentDetailRequest extends RequestBase {

    public String payment;
    public String rrn;
    public Double amount;

    public PaymentDetailRequest(String initDevice, String initDeviceHash, String initPayment, String initRrn, Double initAmount) {
        super(initDevice, initDeviceHash);
        payment = initPayment;
        rrn = initRrn;
        amount = initAmount;
    }

    public PaymentDetailRequest(String initDevice, String initDeviceHash, String initPayment) {
        super(initDevice, initDeviceHash);
        payment = initPayment;
    }

    /**
     * Each extra pair is added only when its value is non-null, so the short constructor yields
     * the base string plus "&payment=..." alone; the amount is formatted by DecimalSerializer
     * rather than Double.toString.
     */
    @Override
    public String toString() {
        return super.toString()
                + (payment != null ? "&payment=" + payment : "")
                + (rrn != null ? "&rrn=" + rrn : "")
                + (amount != null ? "&amount=" + DecimalSerializer.serialize(amount) : "");
    }

}
