/*
 * Fetches transaction history lists and single-transaction details from a remote server through
 * Connector, and merges them with payments stored locally by EmergencyPaymentProvider. Each public
 * method first asks Network whether the network is available and, if not, returns a ResponseBase
 * carrying that status instead of calling the server. Otherwise it picks a URL from RequestHelper,
 * builds a request object, serializes it with toString, and passes Connector's reply through the
 * inherited getResult. Detail methods first look up locally stored FiscalData for the numeric id
 * and, if any exists, send it through ReportService.putReceipt before asking for the detail. The
 * api3indicator flag selects both the URL variant and the response class, and the overloads
 * without it pass false.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.statistic.Actions;
import ru.drarelor.merchant.business.domain.statistic.CashDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.CashRefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.PaymentListComparator;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.StatisticRequest;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

/**
 * Uses the context field and the getResult and isEmergencyMode helpers inherited from ServiceBase;
 * context is the only state this class assigns.
 */
public class StatisticsService extends ServiceBase{

    /**
     * Leaves context unassigned, so code outside this class can only build an instance through the
     * Context constructor.
     */
    private StatisticsService(){
    }

    public StatisticsService(Context context) {
        this.context = context;
    }

    /**
     * Maps the statistic type to a history URL and returns the server's list with its type set.
     * Types without their own case, approved among them, fall to the default URL. With no network
     * the caller gets a plain ResponseBase rather than a StatisticResponse, which load relies on
     * to tell the two apart.
     */
    public ResponseBase loadStatistics(StatisticType type,String deviceId,String hash,Date period_start,Date period_end, boolean api3indicator){

        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus)){
            result = new ResponseBase().Result(networkStatus);
        } else{
            StatisticRequest request = new StatisticRequest(deviceId,hash,period_start,period_end);
            String url;
            switch (type) {
                case voided:
                    url = RequestHelper.HISTORY_VOIDED_URL(context, api3indicator);
                    break;
                case cash:
                    // Cash history is requested with status 0; this works because the request is
                    // serialized only after the switch.
                    request.status = 0;
                    url = RequestHelper.HISTORY_CASH_URL(context, api3indicator);
                    break;
                case declined:
                    url = RequestHelper.HISTORY_DECLINED_URL(context, api3indicator);
                    break;
                case chargeback:
                    url = RequestHelper.HISTORY_CHARGEBACKS_URL(context,api3indicator);
                    break;
                case refunds:
                    url = RequestHelper.HISTORY_REFUNDS_URL(context,api3indicator);
                    break;
                case cashrefunds:
                    url = RequestHelper.HISTORY_CASH_REFUNDS_URL(context,api3indicator);
                    break;
                default: {
                    url = RequestHelper.HISTORY_APPROVED_URL(context, api3indicator);
                }
            }

            StatisticResponse response = (StatisticResponse) Connector.execute(context,url,request.toString(), StatisticResponse.class);
            // The type is stamped on the response so later code knows which list it holds, since
            // the server reply carries no such field.
            response.type = type;
            result = getResult(response);
        }
        return result;

    }


    /**
     * Wraps loadStatistics and adds the payments recorded locally for the same type and period.
     * The network check is repeated here so the offline case yields a StatisticResponse with
     * network_is_not_available instead of a bare ResponseBase. The emergency list is loaded
     * whatever the network state. Example: the server returns amounts 500 and 300 and one
     * emergency payment of 200 exists; the result holds three payments sorted by
     * PaymentListComparator, and 1000 is added to totalAmount.
     */
    public ResponseBase load(StatisticType type,String deviceId,String hash,Date period_start,Date period_end, boolean api3indicator){

        StatisticResponse result = null;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (APIResult.network_is_available.equals(networkStatus)) {
            ResponseBase res = loadStatistics(type, deviceId, hash, period_start, period_end, api3indicator);
            // Any other ResponseBase, such as the no-network result from loadStatistics, leaves
            // result null here.
            if (res instanceof StatisticResponse) {
                result = (StatisticResponse) res;
            }
        } else {
            result = new StatisticResponse();
            result.result = APIResult.network_is_not_available;
        }
        ArrayList<Payment> paymentsEmergency = EmergencyPaymentProvider.getInstance(context).loadEmergencyPaymentList(type,period_start,period_end);

        // In emergency mode the server list is dropped and replaced by a fresh response holding
        // only the local payments.
        if (isEmergencyMode(result)) {
            result = new StatisticResponse();
            result.payments = paymentsEmergency;
        } else {
            if (paymentsEmergency.size() > 0) {
                // Covers the case where result stayed null above, so the local payments are still
                // returned.
                if (result == null) result = new StatisticResponse();
                if (result.payments == null) result.payments = new ArrayList<Payment>();
                result.payments.addAll(paymentsEmergency);
            }
        }
        
        // result is still null when loadStatistics gave no StatisticResponse and there are no
        // local payments; it then reaches getResult unchanged.
        if (result!=null&&result.payments!=null){
            Collections.sort(result.payments,new PaymentListComparator());
            // The type is set here again because the response built in the emergency branch has
            // none.
            result.type = type;
            for (Payment item : result.payments){
                // Amounts are added to whatever totalAmount the response already held, not to a
                // fresh zero.
                result.totalAmount+=item.amount;
            }
        }
        return getResult(result);
    }

    /**
     * Always uses the API3 payment URL and response class, and can add an RRN and an amount to the
     * request. The amount arrives in minor units and is sent as a Double in major units: 12345
     * becomes 123.45, while 0 or a negative value is sent as null.
     */
    public ResponseBase paymentDetail(String deviceId,String hash,String payment, String rrn, int amount){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else {
            if (payment != null) {
                // payment must be a decimal integer string, otherwise Integer.parseInt throws
                // NumberFormatException before any request is made.
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(payment));
                if (fiscalData != null) {
                    ReportService reportService = new ReportService(context);
                    // The receipt upload comes before the detail request, and the detail request
                    // is sent whether or not fiscal data was found.
                    reportService.putReceipt(deviceId, hash, fiscalData);
                }
            }
            Double amountD = amount > 0 ? Double.valueOf(amount / 100.00d) : null;
            result = Connector.execute(context, RequestHelper.VIEW_PAYMENT_URL(context,true), new PaymentDetailRequest(deviceId, hash, payment, rrn, amountD).toString(), PaymentDetailResponseApi3.class);
            result = getResult(result);
        }
        return result;
    }

    /**
     * The response class is chosen to match the URL variant so the reply parses into the right
     * model.
     */
    public ResponseBase paymentDetail(String deviceId,String hash,String payment, boolean api3indicator){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else {
            if (payment != null) {
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(payment));
                if (fiscalData != null) {
                    ReportService reportService = new ReportService(context);
                    reportService.putReceipt(deviceId, hash, fiscalData);
                }
            }
            result = Connector.execute(context, RequestHelper.VIEW_PAYMENT_URL(context,api3indicator), new PaymentDetailRequest(deviceId, hash, payment).toString(),
                    api3indicator?PaymentDetailResponseApi3.class:PaymentDetailResponse.class);
            result = getResult(result);
        }
        return result;
    }

    /**
     * Uses the non-API3 URL and the PaymentDetailResponse class.
     */
    public ResponseBase paymentDetail(String deviceId,String hash,String payment){
        return paymentDetail(deviceId,hash,payment,false);
    }

    /**
     * Fetches refund details and, when the reply is a RefundDetailResponse with a refund model,
     * turns on the receipt action, creating Actions if it is absent. Other action flags keep the
     * values the server sent.
     */
    public ResponseBase refundDetail(String deviceId,String hash,String payment, boolean api3indicator){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else {
            if (payment != null) {
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(payment));
                if (fiscalData != null) {
                    ReportService reportService = new ReportService(context);
                    reportService.putReceipt(deviceId, hash, fiscalData);
                }
            }
            result = Connector.execute(context, RequestHelper.VIEW_REFUND_URL(context,api3indicator), new RefundDetailRequest(deviceId, hash, payment).toString(),
                    api3indicator?RefundDetailResponseApi3.class:RefundDetailResponse.class);
            if (result!=null&&result instanceof RefundDetailResponse) {
                RefundDetailResponse res = (RefundDetailResponse) result;
                if (res.refundModel!=null) {
                    if (res.refundModel.actions == null) res.refundModel.actions = new Actions();
                    res.refundModel.actions.actionReceipt = true;
                }
            }
            result = getResult(result);
        }
        return result;
    }

    /**
     * Uses the non-API3 refund URL and the RefundDetailResponse class.
     */
    public ResponseBase refundDetail(String deviceId,String hash,String payment){
        return refundDetail(deviceId,hash,payment,false);
    }

    /**
     * Same flow as paymentDetail, but the chargeback URL has no API3 variant and the reply is a
     * ChargebackDetailResponse.
     */
    public ResponseBase chargebackDetail(String deviceId,String hash,String chargeback){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else {

            if (chargeback != null) {
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(chargeback));
                if (fiscalData != null) {
                    ReportService reportService = new ReportService(context);
                    reportService.putReceipt(deviceId, hash, fiscalData);
                }
            }

            result = Connector.execute(context, RequestHelper.VIEW_CHARGEBACK_URL(context), new ChargebackDetailRequest(deviceId, hash, chargeback).toString(), ChargebackDetailResponse.class);
            result = getResult(result);
        }
        return result;
    }

    /**
     * Same flow for an installment id, using the installment payment URL and
     * InsuranceDetailResponse; there is no API3 variant.
     */
    public ResponseBase insuranceDetail(String deviceId,String hash,String installment){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else {

            if (installment != null) {
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(installment));
                if (fiscalData != null) {
                    ReportService reportService = new ReportService(context);
                    reportService.putReceipt(deviceId, hash, fiscalData);
                }
            }

            result = Connector.execute(context, RequestHelper.VIEW_INSTALLMENT_PAYMENT_URL(context), new InsuranceDetailRequest(deviceId, hash, installment).toString(), InsuranceDetailResponse.class);
            result = getResult(result);
        }
        return result;
    }



    /**
     * Checks the local emergency store before the network: a cash payment recorded there is
     * answered offline with a locally built PaymentDetailResponse. Only when no local record
     * exists does the method check the network, upload any fiscal data, and ask the server.
     * Integer.valueOf runs first, so payment must parse as an integer before anything else
     * happens.
     */
    public ResponseBase cashDetail(String deviceId,String hash,String payment, boolean api3indicator){
        ResponseBase result;
        PaymentDetail paymentDetail = EmergencyPaymentProvider.getInstance(context).loadDetailPayment(Integer.valueOf(payment));
        if (paymentDetail!=null){
            PaymentDetailResponse paymentDetailResponse = new PaymentDetailResponse();
            paymentDetailResponse.paymentDetail = paymentDetail;
            // A fresh Actions replaces any actions stored with the local detail, so a locally held
            // cash payment offers only the refund action.
            paymentDetailResponse.paymentDetail.actions = new Actions();
            paymentDetailResponse.paymentDetail.actions.actionRefund = true;
            result =  getResult(paymentDetailResponse);
        } else {

            APIResult networkStatus = Network.isNetworkAvailable(context);
            if (!APIResult.network_is_available.equals(networkStatus))
                result = new ResponseBase().Result(networkStatus);
            else {
                if (payment != null) {
                    FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(payment));
                    if (fiscalData != null) {
                        ReportService reportService = new ReportService(context);
                        reportService.putReceipt(deviceId, hash, fiscalData);
                    }
                }
                result = Connector.execute(context, RequestHelper.VIEW_CASH_PAYMENT_URL(context,api3indicator), new CashDetailRequest(deviceId, hash, payment).toString(),
                        api3indicator?PaymentDetailResponseApi3.class:PaymentDetailResponse.class);
                // The receipt action is enabled only for these application builds
                if (result instanceof PaymentDetailResponse&&(context.getPackageName().equals("ru.drarelor.ecommerce")||
                        context.getPackageName().equals("ru.drarelor.merchant") || context.getPackageName().equals("ru.svyazbank.mpos"))) {
                    // Actions is created when missing so the receipt flag can be set; other flags
                    // on an existing Actions keep their server values.
                    PaymentDetailResponse res = (PaymentDetailResponse) result;
                    if (res.paymentDetail != null) {
                        if (res.paymentDetail.actions == null) res.paymentDetail.actions = new Actions();
                        res.paymentDetail.actions.actionReceipt = true;
                    }
                }
                result = getResult(result);
            }
        }
        return result;
    }

    public ResponseBase cashDetail(String deviceId,String hash,String payment){
        return cashDetail(deviceId,hash,payment,false);
    }


    /**
     * Mirrors cashDetail for cash refunds: a locally stored RefundBack is wrapped in a
     * CashRefundDetailResponse with its actions untouched, and otherwise the server is asked. As
     * in cashDetail, the receipt action is forced on only for the listed package names and only
     * when the reply is a CashRefundDetailResponse.
     */
    public ResponseBase cashRefundDetail(String deviceId, String hash, String payment, boolean api3indicator) {
        ResponseBase result;
        RefundBack refundBack = EmergencyPaymentProvider.getInstance(context).loadDetailRefund(Integer.valueOf(payment));
        if (refundBack!=null){
            CashRefundDetailResponse cashRefundDetailResponse = new CashRefundDetailResponse();
            cashRefundDetailResponse.refundModel = refundBack;
            result =  getResult(cashRefundDetailResponse);
        } else {

            APIResult networkStatus = Network.isNetworkAvailable(context);
            if (!APIResult.network_is_available.equals(networkStatus))
                result = new ResponseBase().Result(networkStatus);
            else {
                if (payment != null) {
                    FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(payment));
                    if (fiscalData != null) {
                        ReportService reportService = new ReportService(context);
                        reportService.putReceipt(deviceId, hash, fiscalData);
                    }
                }
                result = Connector.execute(context, RequestHelper.VIEW_CASH_REFUND_URL(context, api3indicator), new RefundDetailRequest(deviceId, hash, payment).toString(),
                        api3indicator ? RefundDetailResponseApi3.class : CashRefundDetailResponse.class);
                if (result instanceof CashRefundDetailResponse && (context.getPackageName().equals("ru.drarelor.ecommerce") ||
                        context.getPackageName().equals("ru.drarelor.merchant") || context.getPackageName().equals("ru.svyazbank.mpos"))) {
                    CashRefundDetailResponse res = (CashRefundDetailResponse) result;
                    if (res.refundModel != null) {
                        if (res.refundModel.actions == null) res.refundModel.actions = new Actions();
                        res.refundModel.actions.actionReceipt = true;
                    }
                }
                result = getResult(result);
            }
        }
        return result;
    }

    /**
     * Uses the non-API3 cash refund URL and the CashRefundDetailResponse class.
     */
    public ResponseBase cashRefundDetail(String deviceId, String hash, String payment) {
        return cashRefundDetail(deviceId, hash, payment, false);
    }


    /**
     * Fetches the approved history for the period and, if getResult marks it a success, returns
     * the details of the first payment flagged with an alert. If no payment carries an alert, the
     * list response itself is returned; on a non-success result that result is returned as is.
     */
    public ResponseBase getNonSignedPayment(String deviceId,String hash,Date period_start,Date period_end, boolean api3indicator){
        ResponseBase result;
        APIResult networkStatus = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkStatus))
            result = new ResponseBase().Result(networkStatus);
        else{
            StatisticResponse statisticResponse = (StatisticResponse)Connector.execute(context,RequestHelper.HISTORY_APPROVED_URL(context,api3indicator), new StatisticRequest(deviceId,hash,period_start,period_end).toString(), StatisticResponse.class);
            result = getResult(statisticResponse);
            if (APIResult.success.equals(result.result)){
                if (statisticResponse.payments != null && statisticResponse.payments.size() > 0){
                    // Load details of the first payment flagged with an alert
                    for (Payment item : statisticResponse.payments){
                        if (item.alert){
                            // The three-argument overload always uses the non-API3 URL and the
                            // PaymentDetailResponse class, whatever api3indicator was. It also
                            // repeats the network check and the receipt upload for that payment.
                            PaymentDetailResponse paymentDetailResponse = (PaymentDetailResponse)paymentDetail(deviceId,hash,String.valueOf(item.id));
                            result = getResult(paymentDetailResponse);
                            // Returning here means any later alert payments in the list are
                            // ignored.
                            return result;
                        }
                    }
                }
                // Reached when no payment carries an alert, so the caller gets the list rather
                // than a payment detail.
                result = getResult(statisticResponse);
            }
        }
        return result;
    }

}
