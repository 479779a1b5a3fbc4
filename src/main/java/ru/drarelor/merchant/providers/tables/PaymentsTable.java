/*
 * Defines the payments table for records holding a payment_id, description, amount, optional
 * coordinates, a VAT code, a device timestamp, a reader type, an auth code and a status, together
 * with its drop statement and content URI. It declares no default sort order.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class PaymentsTable {
	public static final String table_name = "payments";
	/**
	 * The UNIQUE pair includes _ID, which the primary key already makes unique, so rows with equal
	 * payment_id values under different _IDs coexist rather than replacing each other.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.payment_id + " TEXT NOT NULL,"
			+ Columns.desc + " TEXT NOT NULL,"
			+ Columns.amount + " REAL NOT NULL,"
			+ Columns.lat + " REAL,"
			+ Columns.lon + " REAL,"
			+ Columns.vat + " INTEGER NOT NULL,"
			+ Columns.device_date_time + " INTEGER NOT NULL,"
			+ Columns.reader_type + " INTEGER NOT NULL,"
			+ Columns.auth_code + " TEXT,"
			+ Columns.status + " TEXT,"
			+ " UNIQUE (" + Columns._ID + "," + Columns.payment_id + ") ON CONFLICT REPLACE);";
	
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";
	
	private PaymentsTable() {
	}

	/**
	 * The path segment is the table name, so the URI ends in /payments.
	 */
	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority) + "/"
				+ table_name);
	}
	
	public class Columns implements BaseColumns {
		public static final String payment_id = "payment_id";
		public static final String desc = "desc";
		public static final String amount = "amount";
		public static final String lat = "lat";
		public static final String lon = "lon";
		public static final String vat = "vat";
		public static final String device_date_time = "device_date_time";
		public static final String reader_type = "reader_type";
		public static final String auth_code = "auth_code";
		public static final String status = "status";

		private Columns() {
		}
	}
}
