/*
 * Defines the receiptItems table, the line items that each hold a fiscal_data_id, an optional
 * description, an amount and a count. There are two creation strings for it, and drop removes the
 * current one.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class ReceiptItemsTable {
	public static final String table_name = "receiptItems";
	/**
	 * count defaults to 1 when an insert omits it. fiscal_data_id has no foreign key, so nothing
	 * here checks that it matches a fiscalData row.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.fiscal_data_id + " INTEGER NOT NULL,"
			+ Columns.desc + " TEXT,"
			+ Columns.amount + " REAL NOT NULL,"
			+ Columns.count + " INTEGER NOT NULL DEFAULT 1,"
			+ " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";
	
	/**
	 * Same columns under the table name receiptItem, written out literally rather than through
	 * table_name, so drop does not remove a table created from it.
	 */
	public static String schemeOld = "CREATE TABLE receiptItem ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.fiscal_data_id + " INTEGER NOT NULL,"
			+ Columns.desc + " TEXT,"
			+ Columns.amount + " REAL NOT NULL,"
			+ Columns.count + " INTEGER NOT NULL DEFAULT 1,"
			+ " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";
	
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";

	private ReceiptItemsTable() {
	}

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority) + "/"
				+ table_name);
	}

	public class Columns implements BaseColumns {
		public static final String fiscal_data_id = "fiscal_data_id";
		public static final String desc = "desc";
		public static final String amount = "amount";
		public static final String count = "count";

		private Columns() {
		}
	}
}
