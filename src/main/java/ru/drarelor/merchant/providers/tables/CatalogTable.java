/*
 * Holds the SQL text and column names for the catalog table, whose rows are priced items tied to a
 * category number. It also builds literal insert statements and the content URI for the table.
 * scheme creates the table; drop and the two update strings let an upgrade step remove it or add
 * columns.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class CatalogTable {
	public static final String table_name = "catalog";
	/**
	 * UNIQUE on desc with ON CONFLICT REPLACE means inserting an item whose desc already exists
	 * deletes the old row, so the new row gets a fresh _ID.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.category_id + " INTEGER NOT NULL DEFAULT 0,"
			+ Columns.desc + " TEXT NOT NULL,"
			+ Columns.cost + " REAL NOT NULL DEFAULT 0,"
			+ " UNIQUE (" + Columns.desc + ") ON CONFLICT REPLACE);";
	public static final String default_sort_order = Columns.desc
			+ " collate localized asc";
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";
	/**
	 * SQLite raises a duplicate-column error if the column already exists, so each update string
	 * may run only on a table lacking it; existing rows receive 0.
	 */
	public static String schemeUpdate = "alter table " + table_name + " add column " + Columns.category_id + " INTEGER NOT NULL DEFAULT 0;";
	public static String schemeUpdate2 = "alter table " + table_name + " add column " + Columns.cost + " REAL NOT NULL DEFAULT 0;";

	private CatalogTable() {
	}

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority)
				+ "/" + table_name);
	}

	/**
	 * For example, (3, "Joe's tea", 12.5) gives VALUES(3,'Joe''s tea',12.5); numbers are appended
	 * with Java's default formatting.
	 */
	public static String getInsertQuery(int category_id, String desc, double cost) {
		// single quotes are doubled so the text stays inside the SQL literal
		String escapedDesc = desc == null ? null : desc.replace("'", "''");
		return "INSERT INTO " + table_name + " (" + Columns.category_id + ","
				+ Columns.desc  + "," + Columns.cost
				+ ") VALUES(" + category_id + ",'" + escapedDesc + "'," + cost + ");";
	}

	public class Columns implements BaseColumns {

		public static final String category_id = "category_id";
		public static final String desc = "desc";
		public static final String cost = "cost";

		private Columns() {
		}
	}
}
