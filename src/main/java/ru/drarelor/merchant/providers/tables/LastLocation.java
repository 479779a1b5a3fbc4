/*
 * Keeps the most recent location fix in the last_location table. get turns a fix (coordinates,
 * time, speed, altitude, bearing, accuracy, provider) into ContentValues with loc_id fixed at 1.
 * The table's unique loc_id with ON CONFLICT REPLACE makes each such insert replace the previous
 * row.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class LastLocation {
	public static final String table_name = "last_location";
	/**
	 * Uniqueness sits on loc_id rather than _ID, so a conflicting loc_id deletes the old row and
	 * the replacement receives a new _ID.
	 */
	public static String scheme = "CREATE TABLE "
			+ table_name
			+ " ("
			+ Columns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.loc_id + " INTEGER," + Columns.lat + " REAL,"
			+ Columns.lon + " REAL," + Columns.time + " INTEGER,"
			+ Columns.speed + " REAL," + Columns.altitude + " REAL,"
			+ Columns.bearing + " REAL," + Columns.accuracy + " REAL,"
			+ Columns.provider + " TEXT," + "UNIQUE (" + Columns.loc_id
			+ ") ON CONFLICT REPLACE);";
	public static final String default_sort_order = Columns._ID
			+ " collate localized desc";
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority)
				+ "/" + table_name);
	}

	/**
	 * time is a boxed Long and may be null, in which case it is stored as NULL; the float and
	 * double arguments cannot be null.
	 */
	public static ContentValues get(Double lat, Double lon, Long time,
			float speed, double altitude, float bearing, float accuracy,
			String provider) {
		ContentValues val = new ContentValues();
		// Because the key is constant, two successive inserts from get both carry loc_id 1, so
		// after the second insert the table still holds one row built by get, the newer fix.
		val.put(Columns.loc_id, 1);
		val.put(Columns.lat, lat);
		val.put(Columns.lon, lon);
		val.put(Columns.time, time);
		val.put(Columns.speed, speed);
		val.put(Columns.altitude, altitude);
		val.put(Columns.accuracy, accuracy);
		val.put(Columns.bearing, bearing);
		val.put(Columns.provider, provider);
		return val;
	}

	public class Columns implements BaseColumns {

		public static final String lat = "lat";
		public static final String lon = "lon";
		public static final String loc_id = "loc_id";
		public static final String time = "time";
		public static final String speed = "speed";
		public static final String altitude = "altitude";
		public static final String bearing = "bearing";
		public static final String accuracy = "accuracy";
		public static final String provider = "provider";

		private Columns() {
		}
	}
}
