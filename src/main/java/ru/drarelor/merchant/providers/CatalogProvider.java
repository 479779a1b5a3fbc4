/*
 * Reads and writes the catalog table of descriptions through the ContentResolver, building the
 * table URI from the stored context on each call. getInstance lazily creates one shared object
 * with double-checked locking. Lookups return either a Cursor, which the caller must close, or a
 * single desc string.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ru.drarelor.merchant.providers.tables.CatalogTable;

public class CatalogProvider {

    private Context context;
    private static CatalogProvider _instance;

    public CatalogProvider(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept from then on, and later calls ignore their argument.
     */
    public static CatalogProvider getInstance(Context context) {
        if(_instance == null) {
            synchronized (CatalogProvider.class) {
                if(_instance == null) {
                    _instance = new CatalogProvider(context);
                }
            }
        }
        return _instance;
    }

    public Cursor load() {
        return context.getContentResolver().query(CatalogTable.getContentUri(context), null, null, null, CatalogTable.default_sort_order);
    }

    /**
     * Returns null when no row matches the id or no cursor comes back. The cursor is closed both
     * when a row is found and when none is.
     */
    public String getValue(int id) {
        String value = null;
        Cursor cursor = context.getContentResolver().query(CatalogTable.getContentUri(context),
                new String[] {"_id", "desc"}, CatalogTable.Columns._ID + "=" + id, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("desc"));
        }
        if(cursor != null) {
            cursor.close();
        }
        return value;
    }

    public void update(int id, String desc) {
        ContentValues values = new ContentValues();
        values.put("desc", desc);
        context.getContentResolver().update(CatalogTable.getContentUri(context), values, CatalogTable.Columns._ID + "=" + id, null);
    }

    /**
     * Matches rows whose desc equals the argument exactly. The value is bound through ?, so quotes
     * in it need no escaping.
     */
    public Cursor getSame(String desc) {
        return context.getContentResolver().query(CatalogTable.getContentUri(context),
                new String[] {"_id", "desc"}, CatalogTable.Columns.desc + "=?", new String[] {desc}, null);
    }

    public void insert(String desc) {
        ContentValues values = new ContentValues();
        values.put("desc", desc);
        context.getContentResolver().insert(CatalogTable.getContentUri(context), values);
    }

    public void deleteById(long id) {
        context.getContentResolver().delete(CatalogTable.getContentUri(context), CatalogTable.Columns._ID + "=" + id, null);
    }
}
