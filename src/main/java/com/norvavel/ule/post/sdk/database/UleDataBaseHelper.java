/*
 * Keeps one shared helper. open creates it lazily under the class lock and returns its writable
 * database, and release closes it and clears it so the next open starts over.
 */
package com.norvavel.ule.post.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The shop's own database: the push messages kept for it. */
public class UleDataBaseHelper extends SQLiteOpenHelper {
	private static UleDataBaseHelper helper;

	private UleDataBaseHelper(Context context) {
		super(context, "ule_post_sdk.db", null, 1);
	}

	/**
	 * Uses the application context so the static helper holds no shorter-lived context.
	 */
	static synchronized SQLiteDatabase open(Context context) {
		if (helper == null) {
			helper = new UleDataBaseHelper(context.getApplicationContext());
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new; msg_id as primary key lets replace overwrite a
		// message with the same id.
		db.execSQL("CREATE TABLE push_msg (msg_id TEXT PRIMARY KEY, msg_content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Closes the database; the next use opens it again. */
	public static synchronized void release() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
}
