/*
 * Request asking for a merchant's payment block status; the merchant id is passed as a query
 * parameter after the base request's parameters.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

public class PaymentBlockStatusRequest extends RequestBase {

    public String merchantId;

    public PaymentBlockStatusRequest(String merchantId, String device, String deviceHash) {
        super(device, deviceHash);
        this.merchantId = merchantId;
    }

    @Override
    public String toString() {
        // merchantId is appended without URL encoding, and a null id yields merchantId=null.
        return super.toString() +
                "&merchantId=" + merchantId;
    }
}
