/*
 * Defines the emergencyPayments table for payment records that carry receipt data: amounts, a VAT
 * code, device and ecr timestamps, serial and receipt numbers, a hash, receipt and statistic
 * types, and a status. There are two creation strings: scheme is the current layout, and oldScheme
 * builds the same table without payment_id, reason and deposit. Both use the same table_name, so a
 * database can hold only one of them at a time, and drop removes whichever exists.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class EmergencyPaymentsTable {
	public static final String table_name = "emergencyPayments";
	/**
	 * The columns marked NOT NULL without a default (amount, vat, device_date_time, hash,
	 * receipt_type, statistic_type) must be supplied on every insert or SQLite rejects the row.
	 * deposit falls back to 0 when it is omitted.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.payment_id + " INTEGER,"
			+ Columns.desc + " TEXT,"
			+ Columns.reason + " TEXT,"
			+ Columns.amount + " REAL NOT NULL,"
			+ Columns.deposit + " REAL NOT NULL DEFAULT 0,"
			+ Columns.lat + " REAL,"
			+ Columns.lon + " REAL,"
			+ Columns.vat + " INTEGER NOT NULL,"
			+ Columns.device_date_time + " INTEGER NOT NULL,"
			+ Columns.ecr_date_time + " INTEGER,"
			+ Columns.ecr_serial + " TEXT,"
			+ Columns.receipt_num + " TEXT,"
			+ Columns.receipt_doc_num + " TEXT,"
			+ Columns.offline_num + " TEXT,"
			+ Columns.data + " TEXT,"
			+ Columns.hash + " TEXT NOT NULL,"
			+ Columns.receipt_type + " INTEGER NOT NULL,"
			+ Columns.statistic_type + " TEXT NOT NULL,"
			+ Columns.status + " TEXT,"
			+ " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";
	
	/**
	 * This differs from scheme only by lacking payment_id, reason and deposit. Writes that name
	 * those columns fail on a table created from it until the columns are added.
	 */
	public static String oldScheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.desc + " TEXT,"
			+ Columns.amount + " REAL NOT NULL,"
			+ Columns.lat + " REAL,"
			+ Columns.lon + " REAL,"
			+ Columns.vat + " INTEGER NOT NULL,"
			+ Columns.device_date_time + " INTEGER NOT NULL,"
			+ Columns.ecr_date_time + " INTEGER,"
			+ Columns.ecr_serial + " TEXT,"
			+ Columns.receipt_num + " TEXT,"
			+ Columns.receipt_doc_num + " TEXT,"
			+ Columns.offline_num + " TEXT,"
			+ Columns.data + " TEXT,"
			+ Columns.hash + " TEXT NOT NULL,"
			+ Columns.receipt_type + " INTEGER NOT NULL,"
			+ Columns.statistic_type + " TEXT NOT NULL,"
			+ Columns.status + " TEXT,"
			+ " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";

	/**
	 * Sorts alphabetically by desc using the localized collation, which Android's SQLite registers
	 * for locale-aware ordering.
	 */
	public static final String default_sort_order = Columns.desc + " collate localized asc";
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";
	
	private EmergencyPaymentsTable() {
	}

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority) + "/"
				+ table_name);
	}
	
	/**
	 * Column-name constants; _ID comes from BaseColumns.
	 */
	public class Columns implements BaseColumns {
		public static final String payment_id = "payment_id";
		public static final String desc = "desc";
		public static final String reason = "reason";
		public static final String amount = "amount";
		public static final String deposit = "deposit";
		public static final String lat = "lat";
		public static final String lon = "lon";
		public static final String vat = "vat";
		public static final String device_date_time = "device_date_time";
		public static final String ecr_date_time = "ecr_date_time";
	    public static final String receipt_doc_num = "receipt_doc_num";
		public static final String receipt_num = "receipt_num";
		public static final String ecr_serial = "ecr_serial";
		public static final String offline_num = "offline_num";
		public static final String data = "data";
		public static final String hash = "hash";
		public static final String receipt_type = "receipt_type";
		public static final String statistic_type = "statistic_type";
		public static final String status = "status";

		private Columns() {
		}
	}
}
