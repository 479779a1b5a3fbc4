/*
 * Request for one order by orderId. toString appends it, as in "appVersion=1&device=5&orderId=42",
 * and a null id shows as "orderId=null".
 */
package ru.drarelor.merchant.business.domain.order;

import ru.drarelor.merchant.business.domain.RequestBase;

public class OrderRequest extends RequestBase {

    public String orderId;

    public OrderRequest(String device, String deviceHash, String orderId) {
        super(device, deviceHash);
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return super.toString() + "&orderId=" + orderId;
    }
}
