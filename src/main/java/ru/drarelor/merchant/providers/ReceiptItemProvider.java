/*
 * Stores the line items of a fiscal record in the receipt items table, with each row tagged by the
 * parent's fiscal_data_id. insert adds one row per item, delete removes all rows for a parent id,
 * and load rebuilds the items in the order the provider returns them. FiscalDataProvider drives
 * all three.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;

public class ReceiptItemProvider {

    private Context context;
    private static volatile ReceiptItemProvider _instance;

    public ReceiptItemProvider(Context context) {
        this.context = context;
    }

    /**
     * Because the instance field is volatile, another thread never sees a half-built instance
     * through the unlocked first check; the first context passed is kept.
     */
    public static ReceiptItemProvider getInstance(Context context) {
        if(_instance == null) {
            synchronized (ReceiptItemProvider.class) {
                if(_instance == null) {
                    _instance = new ReceiptItemProvider(context);
                }
            }
        }

        return _instance;
    }

    /**
     * This method has no try block; when called from FiscalDataProvider.insert, a failure here,
     * such as a null item, is caught there and stops the remaining items.
     */
    public void insert(int fiscalDataId, ReceiptItem item) {
        Logger.log("ReceiptItemProvider.insert" +
                "\n fiscalDataId " + fiscalDataId +
                "\n receiptItem " + item);

        ContentValues newValues = new ContentValues();
        newValues.put("fiscal_data_id", fiscalDataId);
        newValues.put("amount", item.amount);
        newValues.put("desc", item.desc);
        newValues.put("count", item.count);

        context.getContentResolver().insert(ReceiptItemsTable.getContentUri(context), newValues);
    }

    /**
     * Returns how many item rows matched the parent id; 0 is normal for a record with no items.
     */
    public int delete(int fiscalDataId) {
        int cnt = 0;

        ContentResolver contentResolver = context.getContentResolver();
        cnt = contentResolver.delete(ReceiptItemsTable.getContentUri(context), ReceiptItemsTable.Columns.fiscal_data_id + "=" + fiscalDataId, null);

        Logger.log("ReceiptItemProvider.delete " + cnt + " element(s) with fiscalDataId=" + fiscalDataId);
        return cnt;
    }

    /**
     * Always returns a list, empty when no cursor comes back or no rows match; each ReceiptItem
     * gets only amount, desc and count.
     */
    public ArrayList<ReceiptItem> load(int fiscalDataId) {
        ContentResolver contentResolver = context.getContentResolver();
        final String columns [] = {"_id", "fiscal_data_id", "desc", "amount", "count"};
        Cursor cursor = contentResolver.query(ReceiptItemsTable.getContentUri(context), columns, ReceiptItemsTable.Columns.fiscal_data_id + " =" + fiscalDataId, null, null);

        ArrayList<ReceiptItem> list = new ArrayList<ReceiptItem>();
        while(cursor != null && cursor.moveToNext()) {
            ReceiptItem item = new ReceiptItem();
            item.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            item.desc = cursor.getString(cursor.getColumnIndex("desc"));
            item.count = cursor.getInt(cursor.getColumnIndex("count"));

            list.add(item);
        }

        if(cursor != null) {
            cursor.close();
        }

        return list;
    }
}
