/*
 * Defines the fiscalData table, whose rows carry an emergency_payment_id and a payment_id, along
 * with ptk, receipt numbers, a type, an optional deposit and the text to print. Apart from the
 * generated _ID, only ptk and type are required.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class FiscalDataTable {
	public static final String table_name = "fiscalData";
	/**
	 * Neither id column is NOT NULL, so a row may carry one, both or neither of them.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.emergency_payment_id + " REAL,"
			+ Columns.payment_id + " INTEGER,"
			+ Columns.ptk + " TEXT NOT NULL,"
			+ Columns.receipt_num + " TEXT,"
			+ Columns.receipt_doc_num + " TEXT,"
			+ Columns.type + " TEXT NOT NULL,"
			+ Columns.deposit + " REAL,"
			+ Columns.print_text + " TEXT,"
			+ " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";
	
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";
	
	private FiscalDataTable() {
	}

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority) + "/"
				+ table_name);
	}
	
	/**
	 * receipt_num and receipt_doc_num use the same names as the matching EmergencyPaymentsTable
	 * columns.
	 */
	public class Columns implements BaseColumns {
		public static final String emergency_payment_id = "emergency_payment_id";
		public static final String payment_id = "payment_id";
		public static final String ptk = "ptk";
		public static final String receipt_num = "receipt_num";
		public static final String receipt_doc_num = "receipt_doc_num";
		public static final String type = "type";
		public static final String deposit = "deposit";
		public static final String print_text = "print_text";

		private Columns() {
		}
	}
}
