/*
 * Runs SQL text built by the caller on one SQLiteDatabase. open must come first, since every other
 * method uses mSQLiteDatabase directly; close releases it and clears mOpened. getOneInt,
 * getOneString and select all read through getDatas and close their cursor in a finally block, so
 * a cursor is closed even when reading throws.
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A database of the app's private files, driven by SQL text. commit ends a transaction begun by
 * startTrans; a statement run outside one is stored at once. select gives the rows as a PubData
 * collection named RESULT (the columns in query order), or null when there are none.
 */
public class SqliteBase {
	protected final Context mContext;
	protected SQLiteDatabase mSQLiteDatabase;
	public boolean mOpened;

	public SqliteBase(Context context) {
		// Keeps the application context, so the database does not hold on to the screen that made
		// this object.
		mContext = context.getApplicationContext();
	}

	public void open(String name) {
		mSQLiteDatabase = mContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		mOpened = true;
	}

	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
		mOpened = false;
	}

	public void exec(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	public void insert(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	public void update(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	public void startTrans() {
		mSQLiteDatabase.beginTransaction();
	}

	public void commit() {
		// Does nothing when no transaction is open, so commit without startTrans is harmless;
		// after nested startTrans calls, each commit ends one level.
		if (mSQLiteDatabase.inTransaction()) {
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		}
	}

	public Cursor getDatas(String sql) {
		return mSQLiteDatabase.rawQuery(sql, null);
	}

	public int getOneInt(String sql) {
		Cursor c = getDatas(sql);
		try {
			// No row gives 0, the same as a row holding 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public String getOneString(String sql) {
		Cursor c = getDatas(sql);
		try {
			// No row and a null first column both give an empty string, never null.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public PubData select(String sql) {
		Cursor c = getDatas(sql);
		try {
			if (c.getCount() == 0) {
				return null;
			}
			// Head text is the column count, then each name, e.g. columns id and name give
			// "#*RESULT=2" + SPLITSTR + "id" + SPLITSTR + "name".
			StringBuilder head = new StringBuilder("#*RESULT=" + c.getColumnCount());
			for (String column : c.getColumnNames()) {
				head.append(PubData.SPLITSTR).append(column);
			}
			// Value text is the row count, then every cell row after row on one SPLITSTR-joined
			// line, with null cells written as empty text.
			StringBuilder value = new StringBuilder("#*" + c.getCount());
			// A fresh cursor sits before the first row, so moveToNext visits every row once.
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					value.append(PubData.SPLITSTR).append(c.getString(i) == null ? "" : c.getString(i));
				}
			}
			PubData rows = new PubData(head + PubData.COLLSTR, value + PubData.COLLSTR);
			rows.ParseValue();
			return rows;
		} finally {
			c.close();
		}
	}
}
