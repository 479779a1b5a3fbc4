/*
 * Handles shift closing, X and Z reports, fetching receipts and submitting fiscal receipts for a
 * terminal. Network-bound methods return a ResponseBase with the Network result when there is no
 * connection. Otherwise they send a request through Connector as a string, or through
 * JsonConnector as an object, and pass the reply through getResult from ServiceBase. Receipt
 * submission keeps a copy in FiscalDataProvider whenever it cannot be delivered.
 * putReceipt(sender, secretKey, fiscalData) resends such a copy and then deletes it, while the
 * Date-based putReceipt only updates an emergency payment record.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonConnector;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.PutReceiptRequest;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintRequest;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintRequest;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintResponse;
import ru.drarelor.merchant.business.domain.report.CloseShiftRequest;
import ru.drarelor.merchant.business.domain.report.CloseShiftResponse;
import ru.drarelor.merchant.business.domain.report.ReportRequest;
import ru.drarelor.merchant.business.domain.report.ReportResponse;
import ru.drarelor.merchant.business.domain.report.ShiftReportsRequest;
import ru.drarelor.merchant.business.domain.report.ShiftReportsResponse;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.utils.Settings;

/**
 * Сервис отчетов
 */
public class ReportService extends ServiceBase {

    /**
     * Private so every instance carries the context used for Network, Connector, Settings and the
     * providers.
     */
    @SuppressWarnings("unused")
    private ReportService() {
    }

    public ReportService(Context context) {
        this.context = context;
    }

    public ResponseBase closeShift(String sender, String secretKey, Date deviceDateTime) { //close
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            CloseShiftResponse response = (CloseShiftResponse) Connector.execute(context,
                    RequestHelper.CLOSE_SHIFT_URL(context),
                    new CloseShiftRequest(sender, secretKey, deviceDateTime).toString(), CloseShiftResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase printXReport(String sender, String secretKey, Date deviceDateTime) { //x
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            ReportResponse response = (ReportResponse) Connector.execute(context,
                    RequestHelper.PRINT_X_REPORT_URL(context),
                    new ReportRequest(sender, secretKey, deviceDateTime).toString(), ReportResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    /**
     * X and Z reports share ReportRequest and ReportResponse and differ only in the URL they are
     * sent to.
     */
    public ResponseBase printZReport(String sender, String secretKey, Date deviceDateTime) { //z
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            ReportResponse response = (ReportResponse) Connector.execute(context,
                    RequestHelper.PRINT_Z_REPORT_URL(context),
                    new ReportRequest(sender, secretKey, deviceDateTime).toString(), ReportResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    /**
     * Fetches the Z report history; the request carries only the terminal credentials, with no
     * date.
     */
    public ResponseBase getZReport(String sender, String secretKey) { //z
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            ShiftReportsResponse response = (ShiftReportsResponse) Connector.execute(context,
                    RequestHelper.HISTORY_Z_REPORTS_URL(context),
                    new ShiftReportsRequest(sender, secretKey).toString(), ShiftReportsResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase receipt4print(String paymentId, String sender, String secretKey, ReceiptType receiptType, boolean api3) { //получение чека для печати
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {

            Logger.log("receipt4print type " + receiptType);


            // The receipt type is sent as the integer from receiptType.value(), and api3 picks the
            // URL variant.
            Receipt4PrintResponse response = (Receipt4PrintResponse) Connector.execute(context,
                    RequestHelper.RECEIPT_4_PRINT_URL(context, api3),
                    new Receipt4PrintRequest(paymentId, sender, secretKey, Integer.valueOf(receiptType.value())).toString(),
                    Receipt4PrintResponse.class);

            // When the reply has a receipt, tId is set from paymentId, which must then parse as an
            // integer. The receipt's cash register id is also saved in Settings under OfdKkmId.
            if (response != null && response.receipt4Print != null) {
                response.receipt4Print.tId = Integer.parseInt(paymentId);
                new Settings(context).setUp(Settings.Key.OfdKkmId, response.receipt4Print.cashRegisterId);
            }

            rb = getResult(response);
        }

        return rb;
    }

    public ResponseBase receipt4Print(String payment, String sender, String secretKey, String text, String amount, boolean api) { //получение чека для печати
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Builds a one-line receipt: the text, the amount parsed by SystemTools.tryParse, and
            // quantity 1.
            Receipt4PrintRequest sr = new Receipt4PrintRequest(payment, sender, secretKey);

            sr.items = new ReceiptItem[1];

            Double val = SystemTools.tryParse(amount);
            sr.items[0] = new ReceiptItem(text, val, 1);

            // Sent through JsonConnector, which takes the request object itself rather than its
            // string form, to the payment receipt URL.
            JsonConnector c = new JsonConnector();

            Receipt4PrintResponse response = (Receipt4PrintResponse) c.execute(context,
                    RequestHelper.PAYMENT_RECEIPT_4_PRINT_URL(context),
                    sr, Receipt4PrintResponse.class);

            // tId comes from the payment argument, so a non-numeric payment throws
            // NumberFormatException when a receipt is present.
            if (response != null && response.receipt4Print != null )
                response.receipt4Print.tId = Integer.parseInt(payment);

            rb = getResult(response);
        }

        return rb;

    }

    public ResponseBase getTerminalReceipt(String payment, String sender, String secretKey) { //получение чека
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {

            JsonConnector c = new JsonConnector();
            // payment goes through Integer.valueOf before the request is built, so it must be
            // numeric.
            TerminalReceipt4PrintResponse trp = (TerminalReceipt4PrintResponse) c.execute(context, RequestHelper.TERMINAL_RECEIPT_4_PRINT_URL(context), new TerminalReceipt4PrintRequest(Integer.valueOf(payment), sender, secretKey), TerminalReceipt4PrintResponse.class);

            rb = getResult(trp);
        }

        return rb;
    }

    /**
     * Offline variant with no network call: it passes every detail to
     * EmergencyPaymentProvider.updatePayment and always reports success.
     */
    public ResponseBase putReceipt(Date deviceDateTime, String ptk, FiscalizationType type, int receiptNumber, 
            int docNumber, ArrayList<ReceiptItem> items, Double deposit, String receiptText) {
        EmergencyPaymentProvider.getInstance(context)
            .updatePayment(deviceDateTime, items, deposit, receiptText, type, ptk, receiptNumber, docNumber);
        return new ResponseBase().Result(APIResult.success);
    }

    public ResponseBase putReceipt(String payment, String sender, String secretKey, String ptk, FiscalizationType type, String num,
                                   ArrayList<ReceiptItem> items, Double deposit, String printText) { //отправка чека
        // A zero deposit is replaced by the sum of the item amounts, e.g. items of 100.0 and 50.0
        // give 150.0. A non-zero deposit is kept as given, and deposit must be non-null because it
        // is unboxed for the comparison.
        if ( deposit == 0.0 )
            for (ReceiptItem i : items) {
                deposit += i.amount;
            }

        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            // With no connection the receipt is stored in FiscalDataProvider, and the network
            // result is returned.
            FiscalDataProvider.getInstance(context).insert(null, Integer.parseInt(payment), ptk, type, num, null, items, deposit, printText);

            rb = new ResponseBase().Result(result);
        } else {

            // payment and sender are both parsed as integers here, so either one being non-numeric
            // throws before anything is sent.
            PutReceiptRequest pr = new PutReceiptRequest(Integer.parseInt(payment), Integer.parseInt(sender), secretKey, ptk, type, num, items, deposit, printText);

            JsonConnector c = new JsonConnector();
            // The reply is parsed as Receipt4PrintResponse, but only its result code is used
            // below.
            ResponseBase trp = c.execute(context, RequestHelper.PAYMENT_PUT_RECEIPT_4_PRINT_URL(context), pr, Receipt4PrintResponse.class);

            rb = getResult(trp);

            // Any result code other than success stores the same receipt in FiscalDataProvider,
            // just as the offline branch does.
            if (rb.result.code != APIResult.success.code) {
                FiscalDataProvider.getInstance(context).insert(null, Integer.parseInt(payment), ptk, type, num, null, items, deposit, printText);
            }
            rb = getResult(rb);
        }

        return rb;
    }

    public ResponseBase putReceipt(String payment, String sender, String secretKey, String ptk, FiscalizationType type, String num,
                                   Double amount, String description, Double deposit, String printText) { //отправка чека
        // Wraps one item, the description at the given amount with quantity 1, so a zero deposit
        // becomes that amount in the list overload.
        ArrayList<ReceiptItem> riList = new ArrayList<ReceiptItem>();
        riList.add(new ReceiptItem(description, amount, 1));
        return putReceipt(payment, sender, secretKey, ptk, type, num, riList, deposit, printText);
    }

    public ResponseBase putReceipt(String sender, String secretKey, FiscalData fiscalData) {
        // Turns the stored record's fields back into the strings and Double the list overload
        // expects, so the resend goes through the same online and offline handling.
        ResponseBase response = putReceipt(String.valueOf(fiscalData.paymentId), sender, secretKey, fiscalData.ptk, fiscalData.type, String.valueOf(fiscalData.receiptNum), fiscalData.items, Double.valueOf(fiscalData.deposit), fiscalData.printText);
        // sent, or queued anew by the failed send: the stored row goes either way
        int count = FiscalDataProvider.getInstance(context).delete(fiscalData.id);
        Logger.log("FiscalData deleted " + count +" element(s) with id " + fiscalData.id);

        return response;
    }
}
