/*
 * Stores and reads emergency cash payments and cash refunds in the emergencyPayments table through
 * the app's content resolver. Each insert method takes a receipt number from Settings, writes it
 * back into the request, builds a hash over request fields and inserts one row. Refund rows get a
 * payment_id and the cashrefunds statistic type, while the payment insert never sets payment_id
 * and uses the cash type; the list queries split rows on those columns. The load methods map
 * cursor rows into domain objects and close each cursor before returning, and a shared instance is
 * available through getInstance.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.bill.CashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundRequest;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public class EmergencyPaymentProvider {

    /**
     * Lazily created by getInstance and kept for the life of the process, together with the
     * context passed on the first call.
     */
    private static EmergencyPaymentProvider _instance;

    private Context context;

    /**
     * Public, so callers may also build separate instances that do not share the singleton.
     */
    public EmergencyPaymentProvider(Context context) {
        this.context = context;
    }
    
    public static EmergencyPaymentProvider getInstance(Context context) {
        // Double-checked: the outer test skips locking once the instance exists, the inner one
        // stops two threads that both saw null from each creating one.
        if(_instance == null) {
            synchronized (EmergencyPaymentProvider.class) {
                if (_instance == null) {
                    _instance = new EmergencyPaymentProvider(context);
                }
            }
        }

        return _instance;
    }
    
    public int insert(CashRefundRequest request, ReceiptType receiptType) {
        Settings settings = new Settings(context);
        
        // The number is stored as offline_num, returned to the caller and written back into the
        // request, so the caller's object carries it too.
        int offlineNum = settings.uniqEmergencyReceiptNumber();
        request.offlineNum = String.valueOf(offlineNum);

        ContentValues cv = new ContentValues();
        cv.put("payment_id", request.payment);
        cv.put("amount", request.amount);
        cv.put("reason", request.reason);
        // A null description is stored as an empty string; the payment insert stores desc as
        // given.
        cv.put("desc", request.desc != null ? request.desc : "");
        cv.put("device_date_time", request.deviceDateTime.getTime());
        // The ECR time starts out equal to the device time; both columns hold epoch milliseconds.
        cv.put("ecr_date_time", request.deviceDateTime.getTime());
        // Refund rows always get a VAT rate of 0, whatever the request holds.
        cv.put("vat", 0);
        cv.put("offline_num", request.offlineNum);
        
        if(receiptType != null)
            cv.put("receipt_type", receiptType.value());
        
        // loadEmergencyPaymentList filters on this string, so refunds appear only when cashrefunds
        // is requested.
        cv.put("statistic_type", StatisticType.cashrefunds.toString());

        // The localized resource text is stored as the status and read back unchanged by
        // loadDetailPayment.
        cv.put("status", context.getString(R.string.emergency_refund));

        // The refund hash covers device hash, device, amount, payment, reason and time, but not
        // the offline number or description.
        cv.put("hash",
            UploadCashRefundRequest.getHash4Refund(request.deviceHash,
                    request.device,
                    request.amount,
                    request.payment, 
                    request.reason,
                    request.deviceDateTime));

        context.getContentResolver().insert(EmergencyPaymentsTable.getContentUri(context), cv);

        return offlineNum;
    }
    
    /**
     * Same flow as the refund insert but without payment_id, so the row is returned by
     * loadPaymentList rather than loadRefundList.
     */
    public int insert(PayCashRequest bill, ReceiptType receiptType) {
        Settings settings = new Settings(context);

        int offlineNum = settings.uniqEmergencyReceiptNumber();
        // Has to be set before the hash below, because the payment hash includes offlineNum.
        bill.offlineNum = String.valueOf(offlineNum);

        ContentValues cv = new ContentValues();
        cv.put("amount", bill.amount);
        cv.put("desc", bill.desc);
        cv.put("lat", bill.lat);
        cv.put("lon", bill.lon);
        cv.put("vat", bill.valueAddedTaxRate);
        cv.put("device_date_time", bill.deviceDateTime.getTime());
        cv.put("ecr_date_time", bill.deviceDateTime.getTime());
        cv.put("offline_num", bill.offlineNum);
        
        if(receiptType != null)
            cv.put("receipt_type", receiptType.value());
        
        cv.put("statistic_type", StatisticType.cash.toString());

        cv.put("status", context.getString(R.string.emergency_payment));

        cv.put("hash",
                UploadCashPaymentRequest.getHash(bill.deviceHash,
                    bill.device,
                    bill.amount,
                    bill.desc,
                    bill.lat,
                    bill.lon,
                    bill.valueAddedTaxRate,
                    bill.deviceDateTime,
                    bill.offlineNum));

        context.getContentResolver().insert(EmergencyPaymentsTable.getContentUri(context), cv);

        return offlineNum;
    }

    /**
     * Returns the number of rows the provider reports removed, which is 0 when no row has that
     * _id.
     */
    public int deletePayment(int id) {
        ContentResolver cr = context.getContentResolver();

        int count = cr.delete(EmergencyPaymentsTable.getContentUri(context), "_id="+id, null);

        Logger.log("deletePayment id="+id + "; count="+count);

        return count;
    }

    /**
     * Both date bounds are exclusive and compared as epoch milliseconds, so a row stamped exactly
     * at dateFrom or dateTill is left out; every returned Payment is flagged as emergency.
     */
    public ArrayList<Payment> loadEmergencyPaymentList(StatisticType statType, Date dateFrom, Date dateTill) {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
            new String[] {"_id",
                "payment_id",
                "statistic_type",
                "amount",
                "desc",
                "device_date_time",
                "receipt_type"
            },
            EmergencyPaymentsTable.Columns.statistic_type +
                " ='" + statType.toString() + "' and " + EmergencyPaymentsTable.Columns.device_date_time +
                    ">" + dateFrom.getTime() + " and " + EmergencyPaymentsTable.Columns.device_date_time +
                    "<" + dateTill.getTime(), null, null);

        ArrayList<Payment> result = new ArrayList<>();

        if (cur != null) {
            while (cur.moveToNext()) {

                Payment payment = new Payment();

                payment.id = cur.getInt(cur.getColumnIndex("_id"));
                payment.amount = cur.getDouble(cur.getColumnIndex("amount"));
                payment.description = cur.getString(cur.getColumnIndex("desc"));

                payment.dateTime = new Date(cur.getLong(cur.getColumnIndex("device_date_time")));
                payment.isEmergency = true;
                
                result.add(payment);
            }
        }

        if(cur != null)
            cur.close();

        return result;
    }

    /**
     * Refund rows are those with a non-null payment_id, as written by the CashRefundRequest
     * insert; the reason column, not desc, fills the reason field.
     */
    public ArrayList<EmergencyPayment> loadRefundList() {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
            new String[] {"_id",
                "payment_id",
                "amount",
                "desc",
                "reason",
                "lat",
                "lon",
                "vat",
                "device_date_time",
                "ecr_date_time",
                "ecr_serial",
                "receipt_num",
                "receipt_doc_num",
                "offline_num",
                "data",
                "hash"
            },
            EmergencyPaymentsTable.Columns.payment_id + " is not null",
            null, null);

        ArrayList<EmergencyPayment> result = new ArrayList<>();

        if (cur != null) {
            while (cur.moveToNext()) {

                EmergencyPayment payment = new EmergencyPayment();

                payment.id = cur.getInt(cur.getColumnIndex("_id"));
                payment.paymentId = cur.getInt(cur.getColumnIndex("payment_id"));
                payment.amount = cur.getDouble(cur.getColumnIndex("amount"));
                payment.reason = cur.getString(cur.getColumnIndex("reason"));

                payment.deviceDateTime = new Date(cur.getLong(cur.getColumnIndex("device_date_time")));

                payment.ecrDateTime = new Date(cur.getLong(cur.getColumnIndex("ecr_date_time")));
                payment.ecrSerial = cur.getString(cur.getColumnIndex("ecr_serial"));
                payment.receiptNum = cur.getString(cur.getColumnIndex("receipt_num"));
                payment.receiptDocNum = cur.getString(cur.getColumnIndex("receipt_doc_num"));
                payment.offlineNum = cur.getString(cur.getColumnIndex("offline_num"));
                payment.data = cur.getString(cur.getColumnIndex("data"));

                payment.hash = cur.getString(cur.getColumnIndex("hash"));

                result.add(payment);
            }
        }

        if(cur != null)
            cur.close();

        return result;
    }

    /**
     * Payment rows are those whose payment_id is null; unlike the refund list, this maps the
     * description, coordinates and VAT rate.
     */
    public ArrayList<EmergencyPayment> loadPaymentList() {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
                new String[] {"_id",
                        "payment_id",
                        "amount",
                        "desc",
                        "lat",
                        "lon",
                        "vat",
                        "device_date_time",
                        "ecr_date_time",
                        "ecr_serial",
                        "receipt_num",
                        "receipt_doc_num",
                        "offline_num",
                        "data",
                        "hash"
                },
                EmergencyPaymentsTable.Columns.payment_id + " is null",
                null, null);

        ArrayList<EmergencyPayment> result = new ArrayList<>();

        if (cur != null) {
            while (cur.moveToNext()) {

                EmergencyPayment payment = new EmergencyPayment();

                payment.id = cur.getInt(cur.getColumnIndex("_id"));
                payment.amount = cur.getDouble(cur.getColumnIndex("amount"));
                payment.description = cur.getString(cur.getColumnIndex("desc"));

                payment.lat = cur.getDouble(cur.getColumnIndex("lat"));
                payment.lon = cur.getDouble(cur.getColumnIndex("lon"));

                payment.valueAddedTaxRate = cur.getInt(cur.getColumnIndex("vat"));

                payment.deviceDateTime = new Date(cur.getLong(cur.getColumnIndex("device_date_time")));

                payment.ecrDateTime = new Date(cur.getLong(cur.getColumnIndex("ecr_date_time")));
                payment.ecrSerial = cur.getString(cur.getColumnIndex("ecr_serial"));
                payment.receiptNum = cur.getString(cur.getColumnIndex("receipt_num"));
                payment.receiptDocNum = cur.getString(cur.getColumnIndex("receipt_doc_num"));
                payment.offlineNum = cur.getString(cur.getColumnIndex("offline_num"));
                payment.data = cur.getString(cur.getColumnIndex("data"));

                payment.hash = cur.getString(cur.getColumnIndex("hash"));

                result.add(payment);
            }
        }

        if(cur != null)
            cur.close();

        return result;
    }

    /**
     * Returns null when no row has this _id; otherwise only the first row is mapped, with
     * description, time and status taken from the columns insert wrote.
     */
    public PaymentDetail loadDetailPayment(int id) {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
            new String[] {"_id",
                "statistic_type",
                "amount",
                "desc",
                "device_date_time",
                "status",
                "offline_num"
            },
            EmergencyPaymentsTable.Columns._ID + " =" + id, null, null);

        PaymentDetail payment = null;

        if (cur != null && cur.moveToNext()) {
            payment = new PaymentDetail();

            payment.id = cur.getInt(cur.getColumnIndex("_id"));

            payment.amount = cur.getDouble(cur.getColumnIndex("amount"));
            payment.description = cur.getString(cur.getColumnIndex("desc"));

            payment.dateTime = new Date(cur.getLong(cur.getColumnIndex("device_date_time")));

            payment.status = cur.getString(cur.getColumnIndex("status"));
            payment.isEmergency = true;
        }

        if(cur != null)
            cur.close();

        return payment;
    }

    /**
     * Counts every row, payments and refunds alike, by fetching only _id and reading the cursor
     * size; stays 0 when the query returns no cursor.
     */
    public int count() {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
            new String[]{"_id"}, null, null, null);

        int count = 0;
        
        if (cur != null) {
            count = cur.getCount();
            cur.close();
        }

        return count;
    }
    
    /**
     * Touches no emergencyPayments row itself; it hands the data to FiscalDataProvider, converting
     * receipt and document numbers to strings and passing null as the second argument.
     */
    public void updatePayment(Date dateTime, ArrayList<ReceiptItem> items, double deposit, String printText,
                              FiscalizationType fiscalizationType, String ptk, int receiptNumber, int docNumber) {
        FiscalDataProvider.getInstance(context).insert(dateTime.getTime(), null, ptk,
                fiscalizationType, String.valueOf(receiptNumber), String.valueOf(docNumber), items, deposit, printText);
    }

    /**
     * The argument is matched against the row's _ID, not its payment_id column; null is returned
     * when no row matches.
     */
    public RefundBack loadDetailRefund(Integer paymentId) {
        ContentResolver cr = context.getContentResolver();

        Cursor cur = cr.query(EmergencyPaymentsTable.getContentUri(context),
            new String[]{"_id",
                "payment_id",
                "statistic_type",
                "amount",
                "desc",
                "reason",
                "device_date_time",
                "status",
                "offline_num"
            },
            EmergencyPaymentsTable.Columns._ID + " =" + paymentId, null, null);

        RefundBack refundBack = null;

        if (cur != null && cur.moveToNext()) {
            refundBack = new RefundBack();

            refundBack.id = cur.getInt(cur.getColumnIndex("_id"));

            // Fee and amount both take the stored amount, as the row holds no separate fee.
            refundBack.fee = cur.getDouble(cur.getColumnIndex("amount"));
            refundBack.amount = cur.getDouble(cur.getColumnIndex("amount"));
            refundBack.refundReason = cur.getString(cur.getColumnIndex("reason"));
            refundBack.description = cur.getString(cur.getColumnIndex("desc"));

            refundBack.dateTime = new Date(cur.getLong(cur.getColumnIndex("device_date_time")));
            // The related payment id is read as an int from payment_id and turned into a string
            // for RefundBack.
            refundBack.paymentId = String.valueOf(cur.getInt(cur.getColumnIndex("payment_id")));
            refundBack.isEmergency = true;
        }

        if(cur != null)
            cur.close();

        return refundBack;
    }
}
