/*
 * Request to void a payment, sent as the base query string plus the payment id, rrn and amount.
 * The String-id constructor leaves rrn and amount null, so those pairs are then dropped.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Параметры запроса для аннулирования платежа.
 */
public class VoidRequest extends RequestBase {

    private String payment;
    private String rrn;
    private Double amount;

    public VoidRequest(String payment, String device, String deviceHash) {
        super(device, deviceHash);
        this.payment = payment;
    }

    /**
     * amount is a primitive double and gets boxed, so it is always sent when this constructor is
     * used.
     */
    public VoidRequest(Integer payment, String device, String deviceHash, String rrn, double amount) {
        super(device, deviceHash);
        // A null Integer payment stays null, which leaves out the payment pair.
        this.payment = payment != null ? Integer.toString(payment.intValue()) : null;
        this.rrn = rrn;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // rrn is added only when it is non-empty; for example, payment 5 with rrn "" and amount
        // set gives "&payment=5&amount=…".
        return super.toString() +
                (payment != null ? "&payment=" + payment : "") +
                ((rrn != null) && (rrn.length() > 0) ? "&rrn=" + rrn : "") +
                (amount != null ? "&amount=" + DecimalSerializer.serialize(amount) : "");
    }
}
