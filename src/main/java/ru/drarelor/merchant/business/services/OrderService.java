/*
 * Fetches order data for a terminal identified by sender and secret key. Each public method first
 * asks Network whether a connection is available. If there is none, it returns a ResponseBase
 * carrying that result without sending anything. Otherwise it sends an OrderRequest through
 * Connector and passes the parsed reply through getResult from ServiceBase. The context every call
 * needs is set only by the public constructor.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.order.Invoice;
import ru.drarelor.merchant.business.domain.order.InvoiceResponse;
import ru.drarelor.merchant.business.domain.order.OrderRequest;
import ru.drarelor.merchant.business.domain.order.OrderResponse;
import ru.drarelor.merchant.business.domain.order.OrderShopResponse;

/**
 * Сервис получения данных по заказу 
 */
public class OrderService extends ServiceBase {

    /**
     * Kept private so no instance exists without the context that Network and Connector are given.
     */
    @SuppressWarnings("unused")
    private OrderService() {
    }

    public OrderService(Context context) {
        this.context = context;
    }

    public ResponseBase getOrderInfo(String sender, String secretKey, String orderId) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // The id is trimmed before use, so the request and the number written back carry no
            // surrounding spaces; a null orderId throws here.
            orderId = orderId.trim();
            OrderResponse response = (OrderResponse) Connector.execute(context, RequestHelper.PAYMENT_GET_ORDER_URL(context),
                    new OrderRequest(sender, secretKey, orderId).toString(), OrderResponse.class);
            // Writes the trimmed id into the parsed order as its number; a null reply, or one
            // without an order, goes to getResult unchanged.
            if (response != null && response.order != null )
                response.order.numOrder = orderId;
            rb = getResult(response);
        }
        return rb;
    }


    public ResponseBase getOrderShopInfo(String sender, String secretKey, String orderId) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            orderId = orderId.trim();
            // Same URL and request as getOrderInfo, but the reply is parsed as OrderShopResponse
            // and no order number is written back.
            OrderShopResponse response = (OrderShopResponse) Connector.execute(context, RequestHelper.PAYMENT_GET_ORDER_URL(context),
                    new OrderRequest(sender, secretKey, orderId).toString(), OrderShopResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase getInvoiceInfo(String sender, String secretKey, String orderId) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            orderId = orderId.trim();
            // Builds the invoice reply locally instead of calling Connector: its id is the trimmed
            // order id, and it holds two fixed lines, 2 units at 200.0 and 5 units at 400.0.
            InvoiceResponse response = new InvoiceResponse();
            response.id = orderId;
            response.items = new ArrayList<>();

            Invoice invoice = new Invoice();
            invoice.name = "name";
            invoice.articulus = "articulus";
            invoice.quantity = 2.0;
            invoice.oneUnitCost = 200.0;
            response.items.add(invoice);

            Invoice invoice2 = new Invoice();
            invoice2.name = "name2";
            invoice2.articulus = "articulus2";
            invoice2.quantity = 5.0;
            invoice2.oneUnitCost = 400.0;
            response.items.add(invoice2);

            rb = getResult(response);
        }
        return rb;
    }
}
