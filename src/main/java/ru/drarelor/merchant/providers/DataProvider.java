/*
 * A ContentProvider that serves several SQLite tables from one DbOpenHelper, with the first path
 * segment of the URI naming the table. A static map lists the allowed tables and each one's
 * default sort order. Every operation goes through getTable, which rejects any other name. Queries
 * register the URI for change notification, and insert, update and delete notify it so open
 * cursors can refresh.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.providers.tables.CategoriesTable;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;
import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.providers.tables.PaymentsTable;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;

/**
 * Провайдер content://&lt;desc_authority&gt;/&lt;table&gt; над базой DbOpenHelper
 */
public class DataProvider extends ContentProvider {

    // таблица -> сортировка по умолчанию
    private static final HashMap<String, String> tables = new HashMap<String, String>();

    static {
        tables.put(CatalogTable.table_name, CatalogTable.default_sort_order);
        tables.put(CategoriesTable.table_name, CategoriesTable.default_sort_order);
        tables.put(CellLocationTable.table_name, CellLocationTable.default_sort_order);
        tables.put(EmergencyPaymentsTable.table_name, EmergencyPaymentsTable.default_sort_order);
        // A null entry means no default order, so rows come back in SQLite's own order unless the
        // caller sorts them.
        tables.put(FiscalDataTable.table_name, null);
        tables.put(LastLocation.table_name, LastLocation.default_sort_order);
        tables.put(PaymentsTable.table_name, null);
        tables.put(ReceiptItemsTable.table_name, null);
    }

    private DbOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider started.
        dbHelper = new DbOpenHelper(getContext());
        return true;
    }

    private String getTable(Uri uri) {
        // A URI with no path yields a null table, which is not a map key and so gets the same
        // exception. Segments after the table, such as an appended row id, are ignored.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!tables.containsKey(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTable(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : tables.get(table));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always the directory form, e.g. vnd.android.cursor.dir/vnd.<package>.<table>.
        return "vnd.android.cursor.dir/vnd." + getContext().getPackageName() + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        long rowId = dbHelper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        // Notifies even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
