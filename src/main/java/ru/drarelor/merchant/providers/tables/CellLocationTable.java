/*
 * Describes the cell_location table, which stores mobile cell identifiers (provider, cid, lac,
 * mcc, mnc) alongside two coordinate pairs, lat/lon and nlat/nlon. The get helper packs one
 * reading into ContentValues keyed by the Columns names, ready for an insert through the content
 * URI. By default rows sort with the highest _ID first.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class CellLocationTable {
	public static final String table_name = "cell_location";
	/**
	 * _ID is both the primary key and a UNIQUE column with ON CONFLICT REPLACE, so an insert that
	 * supplies an existing _ID overwrites that row. Inserts without an _ID get a new one.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID
			+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,"
			+ Columns.provider + " TEXT,"
			+ Columns.cid + " TEXT,"
			+ Columns.lac + " TEXT,"
			+ Columns.mcc + " TEXT,"
			+ Columns.mnc + " TEXT,"
			+ Columns.lat + " REAL,"
			+ Columns.lon + " REAL,"
			+ Columns.nlat + " REAL,"
			+ Columns.nlon + " REAL,"
			+ "UNIQUE (" + Columns._ID + ")"
			+ " ON CONFLICT REPLACE);";
	public static final String default_sort_order = Columns._ID + " collate localized desc";
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority) + "/"
				+ table_name);
	}

	/**
	 * Null Double arguments are stored as SQL NULL, which the REAL columns allow; no value is
	 * checked here.
	 */
	public static ContentValues get(String provider, String cid, String lac,
			String mcc, String mnc, Double lat, Double lon, Double nlat, Double nlon) {
		ContentValues val = new ContentValues();
		val.put(Columns.provider, provider);
		val.put(Columns.cid, cid);
		val.put(Columns.lac, lac);
		val.put(Columns.mcc, mcc);
		val.put(Columns.mnc, mnc);
		val.put(Columns.lat, lat);
		val.put(Columns.lon, lon);
		val.put(Columns.nlat, nlat);
		val.put(Columns.nlon, nlon);
		return val;
	}
	
	/**
	 * BaseColumns supplies _ID, and the private constructor keeps this constants holder from being
	 * instantiated.
	 */
	public class Columns implements BaseColumns {
		public static final String provider = "provider" + " ";
		public static final String cid = "cid";
		public static final String lac = "lac";
		public static final String mcc = "mcc";
		public static final String mnc = "mnc";
		public static final String lat = "lat";
		public static final String lon = "lon";
		public static final String nlat = "nlat";
		public static final String nlon = "nlon";

		private Columns() {
		}
	}
}
