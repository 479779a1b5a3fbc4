/*
 * Keeps locally authorised payments in the payments table through the content resolver. insert
 * stamps each row with status AUTH and the current device time in milliseconds. getCanceledPayment
 * and getCanceledCount compare that timestamp against SystemTools.VALID_PAYMENT_TIME to find
 * payments old enough to qualify. The delete overloads remove rows by payment id, and get builds a
 * PaymentDetail from the first row of any selection.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.common.PaymentStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.tables.PaymentsTable;

public class PaymentsProvider {

    private Context context;
    private static PaymentsProvider _instance;

    public PaymentsProvider(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; the first caller's context is kept for all
     * later users.
     */
    public static PaymentsProvider getInstance(Context context) {
        if(_instance == null) {
            synchronized (PaymentsProvider.class) {
                if(_instance == null) {
                    _instance = new PaymentsProvider(context);
                }
            }
        }
        return _instance;
    }

    /**
     * Returns true when the resolver reports a new row URI; device_date_time is the device clock
     * at this call, and the age checks below measure from it.
     */
    public boolean insert(String paymentId, String authCode, double amount, String desc, Double lat, Double lon, Integer vat, int paperReaderType) {
        ContentValues newValues = new ContentValues();
        newValues.put("payment_id", paymentId);
        newValues.put("amount", amount);
        newValues.put("desc", desc);
        newValues.put("lat", lat);
        newValues.put("lon", lon);
        newValues.put("vat", vat);
        newValues.put("auth_code", authCode);
        newValues.put("device_date_time", new Date().getTime());
        newValues.put("reader_type", paperReaderType);

        newValues.put("status", PaymentStatus.AUTH.name());
        Logger.log("before insert. ContentValues = " + newValues);
        Uri uri = context.getContentResolver().insert(PaymentsTable.getContentUri(context), newValues);
        return uri != null;
    }

    /**
     * A null id returns false without querying, and a non-numeric id throws NumberFormatException.
     * Parsing drops leading zeros, so "007" deletes rows stored as '7'.
     */
    public boolean delete(String paymentId) {
        return paymentId != null && delete(Integer.valueOf(paymentId));
    }

    public boolean delete(Integer paymentId) {
        boolean result = false;
        // The id is quoted, so it is compared with payment_id as text; true means at least one row
        // was removed.
        int cnt = context.getContentResolver().delete(PaymentsTable.getContentUri(context), PaymentsTable.Columns.payment_id + "='" + paymentId + "'", null);
        if(cnt > 0) {
            result = true;
        }

        return result;
    }

    public int count() {
        int cnt = 0;
        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id"};
        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), columns, null, null, null);
        if(cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }

        return cnt;
    }

    public PaymentDetail getCanceledPayment(String paymentId) {
        // платеж возможно удалить без фискализации, если прошло более 5 минут с момента авторизации по часам устройства
        Date deviceDate = new Date();
        long nowInMs = deviceDate.getTime();
        // A payment inserted at device time T qualifies once now >= T + VALID_PAYMENT_TIME, since
        // the selection compares with <= against this cutoff; a device clock set backwards delays
        // that.
        long possibleToCancel = nowInMs - SystemTools.VALID_PAYMENT_TIME;

        String selection = PaymentsTable.Columns.device_date_time + "<=" + possibleToCancel;
        selection += " and " + PaymentsTable.Columns.payment_id + "=?";
        return get(selection, new String[] {String.valueOf(paymentId)});
    }

    /**
     * Returns a PaymentDetail from the first row of the selection, or null when there is none; id
     * is parsed from the payment_id string, so a non-numeric value throws.
     */
    private PaymentDetail get(String whereClause, String[] whereArgs) {
        PaymentDetail item = null;

        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id", "payment_id", "amount", "desc", "device_date_time", "auth_code"};
        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), columns, whereClause, whereArgs, null);

        if(cursor != null && cursor.moveToNext()) {
            item = new PaymentDetail();
            item.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("payment_id")));
            item.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            item.description = cursor.getString(cursor.getColumnIndex("desc"));
            item.authCode = cursor.getString(cursor.getColumnIndex("auth_code"));
            item.dateTime = new Date(cursor.getLong(cursor.getColumnIndex("device_date_time")));
        }

        if(cursor != null) {
            cursor.close();
        }

        return item;
    }

    /**
     * With no selection this yields whichever payment row the provider returns first, or null on
     * an empty table.
     */
    public PaymentDetail getPayment() {
        return get(null, null);
    }

    /**
     * Counts all payments old enough by the same cutoff as getCanceledPayment, regardless of
     * payment id.
     */
    public int getCanceledCount() {
        int cnt = 0;
        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id", "device_date_time"};
        Date deviceDate = new Date();
        long nowInMs = deviceDate.getTime();
        long possibleToCancel = nowInMs - SystemTools.VALID_PAYMENT_TIME;
        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), columns
                , PaymentsTable.Columns.device_date_time + "<=" + possibleToCancel, null, null);
        if(cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }

        return cnt;
    }
}
