/*
 * Request for a receipt of a payment, sending the payment id, method and endpoint as query
 * parameters after the base ones.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

public class ReceiptRequest extends RequestBase {

    public String payment;
    public String method;
    public String endpoint;

    public ReceiptRequest(String payment,
                          String device,
                          String deviceHash,
                          String method,
                          String endpoint) {
        super(device, deviceHash);

        this.payment = payment;
        this.method = method;
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        // Values are appended as is, without URL encoding, and a null value appears as the text
        // null.
        return super.toString() +
                "&payment=" + payment +
                "&method=" + method +
                "&endpoint=" + endpoint;
    }

}
