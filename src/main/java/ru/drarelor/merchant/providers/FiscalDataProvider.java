/*
 * Persists fiscal records through the app's content resolver and keeps each record's receipt lines
 * in a separate table via ReceiptItemProvider, keyed by the parent row's _id. insert writes the
 * parent row first so that its new id can key the child rows, and delete and both load methods
 * follow the same parent-then-children order. Rows inserted with a null payment_id are skipped by
 * load() until update writes a payment_id onto them by matching emergency_payment_id. One shared
 * instance is handed out by getInstance.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;

public class FiscalDataProvider {

    private Context context;
    private static FiscalDataProvider _instance;

    public FiscalDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the shared instance under a class lock; later calls ignore their context
     * argument and return the first instance, which keeps the context it was built with.
     */
    public static FiscalDataProvider getInstance(Context context) {
        if(_instance == null) {
            synchronized (FiscalDataProvider.class) {
                if(_instance == null) {
                    _instance = new FiscalDataProvider(context);
                }
            }
        }
        return _instance;
    }

    /**
     * Counts every fiscal row, including ones whose payment_id is still null, so it can exceed
     * load().size(); returns 0 when the query gives no cursor.
     */
    public int count() {
        int cnt = 0;
        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id"};
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context), columns, null, null, null);

        if(cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }

        return cnt;
    }

    public void insert(Long emergencyPaymentId, Integer paymentId, String ptk, FiscalizationType fiscalizationType, String receiptNum,
                       String receiptDocNum, ArrayList<ReceiptItem> receiptItems, Double deposit, String printText) {
        Logger.log("FiscalDataProvider.insert" +
                "\n emergency_payment_id " + emergencyPaymentId +
                "\n payment_id " + paymentId +
                "\n ptk " + ptk +
                "\n FiscalizationType " + fiscalizationType +
                "\n num " + receiptNum +
                "\n docNumber " + receiptDocNum +
                "\n items " + receiptItems +
                "\n deposit " + deposit +
                "\n printText " + printText);

        // Any failure below, such as a null fiscalizationType at name() or a null receiptItems
        // list, is only logged, so callers get no signal and a parent row may remain without some
        // of its items.
        try {
            ContentValues newValues = new ContentValues();
            newValues.put("emergency_payment_id", emergencyPaymentId);
            newValues.put("payment_id", paymentId);
            newValues.put("ptk", ptk);
            newValues.put("receipt_num", receiptNum);
            newValues.put("receipt_doc_num", receiptDocNum);
            newValues.put("deposit", deposit);
            newValues.put("type", fiscalizationType.name());
            newValues.put("print_text", printText);

            Uri uri = context.getContentResolver().insert(FiscalDataTable.getContentUri(context), newValues);
            Logger.log("uri " + uri);

            // The new row id comes from the last path segment of the returned URI, so a URI ending
            // in /12 gives 12; if the insert returns null, the items are still written with -1 as
            // their parent id.
            int fiscalDataId = -1;
            if(uri != null) {
                fiscalDataId = Integer.valueOf(uri.getLastPathSegment());
            }
            Logger.log("fiscalDataId " + fiscalDataId);

            for(ReceiptItem item : receiptItems) {
                ReceiptItemProvider.getInstance(context).insert(fiscalDataId, item);
            }
        }
        catch (Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * Removes the fiscal row by _id, then its receipt lines; the child delete runs even when no
     * parent row matched, and the returned count covers only parent rows.
     */
    public int delete(int fiscalDataId) {
        int cnt = 0;

        ContentResolver contentResolver = context.getContentResolver();
        cnt = contentResolver.delete(FiscalDataTable.getContentUri(context), FiscalDataTable.Columns._ID + "=" + fiscalDataId, null);

        Logger.log("FiscalDataProvider.delete " + cnt + " element(s) with fiscalDataId=" + fiscalDataId);

        ReceiptItemProvider.getInstance(context).delete(fiscalDataId);
        return cnt;
    }

    /**
     * Returns every fiscal row that has a payment_id, each with its receipt lines loaded by one
     * extra query per row; the list is empty, never null, when nothing matches or no cursor comes
     * back.
     */
    public ArrayList<FiscalData> load() {
        ArrayList<FiscalData> result = new ArrayList<FiscalData>();

        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id", "payment_id", "emergency_payment_id", "ptk", "type", "receipt_num", "receipt_doc_num", "deposit", "print_text"};
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context), columns, FiscalDataTable.Columns.payment_id + " IS NOT NULL", null, null);

        while(cursor != null && cursor.moveToNext()) {
            FiscalData item = new FiscalData();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.paymentId = cursor.getInt(cursor.getColumnIndex("payment_id"));
            item.emergencyPaymentId = cursor.getLong(cursor.getColumnIndex("emergency_payment_id"));
            item.ptk = cursor.getString(cursor.getColumnIndex("ptk"));
            item.type = FiscalizationType.fromString(cursor.getString(cursor.getColumnIndex("type")));
            // receipt_num and receipt_doc_num were written as strings by insert but are read back
            // here as ints.
            item.receiptNum = cursor.getInt(cursor.getColumnIndex("receipt_num"));
            item.receiptDocNum = cursor.getInt(cursor.getColumnIndex("receipt_doc_num"));
            item.deposit = cursor.getDouble(cursor.getColumnIndex("deposit"));
            item.printText = cursor.getString(cursor.getColumnIndex("print_text"));
            item.items = ReceiptItemProvider.getInstance(context).load(item.id);

            result.add(item);
        }

        if(cursor != null && cursor.moveToNext()) {

        }
        if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Looks up by payment_id and builds a record from the first matching row only; returns null
     * when none matches.
     */
    public FiscalData load(int payment_id) {
        FiscalData item = null;

        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id", "payment_id", "emergency_payment_id", "ptk", "type", "receipt_num", "receipt_doc_num", "deposit", "print_text"};
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context), columns, FiscalDataTable.Columns.payment_id + " =" + payment_id, null, null);

        if(cursor != null && cursor.moveToNext()) {
            item = new FiscalData();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.paymentId = cursor.getInt(cursor.getColumnIndex("payment_id"));
            item.emergencyPaymentId = cursor.getLong(cursor.getColumnIndex("emergency_payment_id"));
            item.ptk = cursor.getString(cursor.getColumnIndex("ptk"));
            item.type = FiscalizationType.fromString(cursor.getString(cursor.getColumnIndex("type")));
            item.receiptNum = cursor.getInt(cursor.getColumnIndex("receipt_num"));
            item.receiptDocNum = cursor.getInt(cursor.getColumnIndex("receipt_doc_num"));
            item.deposit = cursor.getDouble(cursor.getColumnIndex("deposit"));
            item.printText = cursor.getString(cursor.getColumnIndex("print_text"));
            item.items = ReceiptItemProvider.getInstance(context).load(item.id);
        }

        if(cursor != null) {
            cursor.close();
        }

        return item;
    }

    /**
     * Sets payment_id on every row whose emergency_payment_id equals deviceDateTime in epoch
     * milliseconds, so it finds only records whose insert was given that same getTime() value; for
     * example, a Date at 1,500 ms matches emergency_payment_id 1500. Once set, those rows become
     * visible to load().
     */
    public void update(Date deviceDateTime, String paymentId) {
        ContentValues values = new ContentValues();
        values.put("payment_id", paymentId);
        int cnt = context.getContentResolver().update(FiscalDataTable.getContentUri(context), values, FiscalDataTable.Columns.emergency_payment_id +"=?", new String[] {String.valueOf(deviceDateTime.getTime())});
        Logger.log("FiscalDataProvider.update " + cnt +" element(s)");
    }

    /**
     * Counts fiscal rows for one payment; the argument is pasted into the selection through its
     * string form, giving payment_id= followed by that text.
     */
    public int getCount(Object paymentId) {
        int cnt = 0;
        ContentResolver contentResolver = context.getContentResolver();
        final String columns[] = {"_id"};
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context), columns, FiscalDataTable.Columns.payment_id + "=" + paymentId, null, null);

        if (cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }

        return cnt;
    }
}
