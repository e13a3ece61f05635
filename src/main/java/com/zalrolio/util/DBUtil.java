/*
 * SQLite helper for the file ktv.db at version 1: the table is created on first open, and each
 * method asks getWritableDatabase for the database and runs one query, insert or update on the
 * user table.
 */
package com.zalrolio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local user table: the userId the server gave this device, the logged-in account and the
 * auto-login flag ("true"/"false"). Each call opens the database again after close().
 */
public class DBUtil extends SQLiteOpenHelper {
	private static final String TABLE = "user";

	public DBUtil(Context context) {
		super(context, "ktv.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _userid TEXT, _account TEXT, _auto TEXT)");
	}

	/**
	 * Empty, so the table stays as onCreate made it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every row, oldest first by _id; the caller owns the cursor and must close it.
	 */
	public Cursor select() {
		return getWritableDatabase().query(TABLE, null, null, null, null, null, "_id");
	}

	/**
	 * Returns the new row's _id, or -1 when the insert fails.
	 */
	public long insert(String userid, String account, String auto) {
		return getWritableDatabase().insert(TABLE, null, values(userid, account, auto));
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that _id.
	 */
	public int update(int id, String userid, String account, String auto) {
		return getWritableDatabase().update(TABLE, values(userid, account, auto), "_id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * All three columns are stored as text, including the auto-login flag.
	 */
	private ContentValues values(String userid, String account, String auto) {
		ContentValues values = new ContentValues();
		values.put("_userid", userid);
		values.put("_account", account);
		values.put("_auto", auto);
		return values;
	}
}
