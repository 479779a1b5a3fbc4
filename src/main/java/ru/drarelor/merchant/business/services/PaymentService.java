/*
 * Voids and refunds card and cash payments for a terminal, sending each request through Connector
 * to a URL from RequestHelper and passing the reply through getResult from ServiceBase. Most
 * methods stop early with a ResponseBase holding the Network result when there is no connection.
 * The api3 variants take amounts in cents and divide by 100 before sending. Cash refunds may go
 * ahead without a confirmed connection. When their outcome counts as an emergency, the request is
 * saved to EmergencyPaymentProvider, the app switches to emergency mode and background sending
 * starts.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.CashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.RefundCardEmvRequest;
import ru.drarelor.merchant.business.domain.bill.RefundCardRequest;
import ru.drarelor.merchant.business.domain.bill.RefundEmvResponse;
import ru.drarelor.merchant.business.domain.bill.RefundRequest;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.bill.VoidRequest;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;

/**
 * Общий сервис платежей (аннулирования, возвраты, feature: в т.ч. и аварийные платежи)
 */
public class PaymentService extends ServiceBase {

    /**
     * Private so that every instance has the context given to Network, Connector and the
     * providers.
     */
    @SuppressWarnings("unused")
    private PaymentService() {
    }

    public PaymentService(Context context) {
        this.context = context;
    }

    public ResponseBase pVoidApi3(Integer paymentId, String sender, String secretKey, String rrn, int amountCents) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Converts cents to currency units, e.g. 1250 becomes 12.5; dividing by 100.0 keeps
            // the fraction that integer division would drop.
            double amount = amountCents / 100.0;
            VoidResponse response = (VoidResponse) Connector.execute(context,
                RequestHelper.PAYMENT_VOID_URL(context, true),
                    new VoidRequest(paymentId, sender, secretKey, rrn, amount).toString(),
                    VoidResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase pVoid(String paymentId, String sender, String secretKey) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // False selects the non-api3 void URL, and this request carries no RRN or amount.
            boolean api3 = false;
            ResponseBase r = Connector.execute(context,
                    RequestHelper.PAYMENT_VOID_URL(context, api3),
                    new VoidRequest(paymentId, sender, secretKey).toString(),
                    VoidResponse.class);
            // r.result is read right after, so the object getResult returns here must have a
            // result set.
            r = getResult(r);

            // On a successful void the payment is removed from the local PaymentsProvider store
            // and the outcome is logged; a failed void leaves the local record in place.
            if (APIResult.success.code == r.result.code) {
                boolean res = PaymentsProvider.getInstance(context).delete(paymentId);
                Logger.log("delete payment " + paymentId + " : " + res);
            }

            rb = getResult(r);
        }
        return rb;
    }

    public ResponseBase refundApi3(Integer paymentId, String sender, String secretKey,
                                   Integer refundAmount, String refundDesc, String rrn) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Selects the api3 refund URL. The amount is sent as refundAmount / 100.0, so 5000
            // cents goes out as 50.0, and refundAmount must be non-null because it is unboxed.
            boolean api3 = true;
            RefundResponse response = (RefundResponse) Connector.execute(context,
                    RequestHelper.PAYMENT_REFUND_URL(context, api3),
                    new RefundRequest(paymentId, sender, secretKey, refundDesc, rrn,
                            Double.valueOf(refundAmount / 100.0)).toString(), RefundResponse.class);
            rb = getResult(response);
        }

        return rb;
    }

    public ResponseBase cashRefund(Integer paymentId, String sender, String secretKey,
                                   Integer refundAmount, String refundDesc, String rrn) {
        // Adapts the api3 cash-refund call: paymentId becomes a string, cents become units (300
        // becomes 3.0), refundItem is null, the emergency flag is false and api3 is true. A null
        // refundAmount throws on unboxing.
        return cashRefund(String.valueOf(paymentId), sender, secretKey,
                Double.valueOf(refundAmount / 100.0),
                null, refundDesc, rrn, false, true);
    }

    public ResponseBase refund(String paymentId, String sender, String secretKey,
                               Double refundAmount, String refundDesc) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Uses the non-api3 URL; unlike refundApi3, the amount is already in currency units
            // and no RRN is sent.
            boolean api3 = false;
            RefundResponse response = (RefundResponse) Connector.execute(context,
                    RequestHelper.PAYMENT_REFUND_URL(context, api3),
                    new RefundRequest(paymentId, sender, secretKey, refundAmount, refundDesc).toString(), RefundResponse.class);
            rb = getResult(response);

        }
        return rb;
    }

    public ResponseBase refundWithCard(String paymentId, String sender, String secretKey,
                                       Double refundAmount, String refundDesc, String track, String reader, String aesKeyVersion, Integer readerType) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Refund to a card given by its track data and reader details, always sent to the
            // single card-refund URL with no api3 choice.
            RefundResponse response = (RefundResponse) Connector.execute(context,
                    RequestHelper.PAYMENT_REFUND_WITH_CARD_URL(context),
                    new RefundCardRequest(paymentId, sender, secretKey, refundAmount, refundDesc, track, reader, aesKeyVersion, readerType).toString(),
                    RefundResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase refundWithCardEmv(String paymentId, String sender, String secretKey, Double refundAmount, String refundDesc, String emv, String reader, String aesMsKeyVersion, String rsaKeyVersion, Integer readerType, boolean api3) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Same flow for EMV card data; here the api3 flag picks the URL while the request body
            // is built the same way either way.
            RefundEmvResponse response = (RefundEmvResponse) Connector.execute(context,
                    RequestHelper.PAYMENT_REFUND_WITH_CARD_EMV_URL(context, api3),
                    new RefundCardEmvRequest(paymentId, sender, secretKey, refundAmount, refundDesc, emv, reader, aesMsKeyVersion, rsaKeyVersion, readerType).toString(),
                    RefundEmvResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    /**
     * Возврат платежа наличными
     *
     * @param paymentId  ИД платежа
     * @param sender     ИД терминала
     * @param secretKey  Hash
     * @param refundAmt   Сумма возврата
     * @param refundItem Описание возврата
     * @param refundDesc Причина возврата
     */
    public ResponseBase cashRefund(String paymentId, String sender, String secretKey,
                                   Double refundAmt, String refundItem, String refundDesc, boolean offline, boolean api3) {
        // Delegates with rrn set to null; the flag named offline is passed into the emergency slot
        // of the full overload.
        return cashRefund(paymentId, sender, secretKey, refundAmt, refundItem, refundDesc, null, offline, api3);
    }

    public ResponseBase cashRefund(String paymentId, String sender, String secretKey,
                                   Double refundAmt, String refundItem, String refundDesc, String rrn, boolean emergency, boolean api3) {
        ResponseBase rb = null;
        // The network state is logged rather than returned at once, because the check below also
        // depends on whether emergency payments are enabled.
        APIResult isNetworkAvailable = Network.isNetworkAvailable(context);
        Logger.log("isNetworkAvailable " + isNetworkAvailable);

        // The app mode is only read and logged; it does not affect the branch taken here.
        AppMode mode = new Settings(context).getAppMode();
        Logger.log("mode " + mode);

        // Fails fast only when the emergency_payment_available resource is false and there is no
        // connection. With emergency payments enabled, the request is tried even offline, so its
        // failed result can lead into the emergency branch.
        if (!context.getResources().getBoolean(R.bool.emergency_payment_available)
                && !APIResult.network_is_available.equals(isNetworkAvailable)) {
            rb = new ResponseBase().Result(isNetworkAvailable);
        } else {
            // paymentId must parse as an integer, or NumberFormatException is thrown before
            // anything is sent; this same request object is what gets saved locally below.
            CashRefundRequest cashRefundRequest = new CashRefundRequest(Integer.valueOf(paymentId), sender, secretKey, refundAmt, refundDesc, rrn, refundItem);
            RefundResponse refundResponse = (RefundResponse) Connector.execute(context, RequestHelper.PAYMENT_CASH_REFUND_URL(context, api3),
                    cashRefundRequest.toString(), RefundResponse.class);

            rb = getResult(refundResponse);
            // When isEmergencyMode from ServiceBase accepts the result, the server reply is
            // dropped and replaced with one built around a locally saved copy of the request.
            if (isEmergencyMode(rb)) {//нет связи | association is broken
                sleep();
                refundResponse = new RefundResponse();
                // The number returned by the insert becomes the reply's offlineNumber, and the
                // reply's deviceDateTime is taken from the saved request.
                int offlineNumber = EmergencyPaymentProvider.getInstance(context).insert(cashRefundRequest, ReceiptType.refundCash);
                refundResponse.offlineNumber = String.valueOf(offlineNumber);
                refundResponse.deviceDateTime = cashRefundRequest.deviceDateTime;

                // The reply's refundDesc is filled from refundItem, not from the refundDesc
                // argument.
                refundResponse.refundAmount = refundAmt;
                refundResponse.refundDesc = refundItem;

                // The mode change goes through Settings, and the background sender is started only
                // on this path, never when the server's result is used.
                new Settings(context).setAppMode(AppMode.emergency);
                BgEmergencyPaymentTools.start(context);

                rb = getResult(refundResponse);

            } else {
                rb = getResult(rb);
            }
        }
        return rb;
    }

}
