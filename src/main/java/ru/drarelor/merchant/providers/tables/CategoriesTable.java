/*
 * Defines the categories table, where each row pairs a name with a category number, together with
 * its drop statement, content URI and a builder for literal insert statements.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.merchant.R;

public class CategoriesTable {
	public static final String table_name = "categories";
	/**
	 * Because the unique key is the pair (name, category_id) with ON CONFLICT REPLACE, one name
	 * may appear under several category numbers, but inserting the same pair again replaces the
	 * earlier row.
	 */
	public static String scheme = "CREATE TABLE " + table_name + " ("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ Columns.category_id + " INTEGER NOT NULL," + Columns.name
			+ " TEXT NOT NULL," + " UNIQUE (" + Columns.name + ","
			+ Columns.category_id + ") ON CONFLICT REPLACE);";

	public static final String default_sort_order = Columns._ID
			+ " collate localized asc";
	public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";

	private CategoriesTable() {
	}

	public static final Uri getContentUri(Context c) {
		return Uri.parse("content://" + c.getString(R.string.desc_authority)
				+ "/" + table_name);
	}

	/**
	 * For example, (2, "Kid's") yields VALUES(2,'Kid''s').
	 */
	public static String getInsertQuery(int category_id, String name) {
		// single quotes are doubled so the text stays inside the SQL literal
		String escapedName = name == null ? null : name.replace("'", "''");
		return "INSERT INTO " + table_name + " (" + Columns.category_id + ","
				+ Columns.name + ") VALUES(" + category_id + ",'" + escapedName + "');";
	}

	public class Columns implements BaseColumns {

		public static final String category_id = "category_id";
		public static final String name = "name";

		private Columns() {
		}
	}
}
