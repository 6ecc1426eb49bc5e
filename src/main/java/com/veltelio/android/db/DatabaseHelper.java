/*
 * Opens the database file cpst.db in the app's database directory, creating the directory and the
 * file when they are missing. createDatabase runs the SQL statements of the asset cpst.sql in one
 * transaction. createTables creates the two tables only when they are absent. Each call opens its
 * own connection and closes it before returning.
 */
package com.veltelio.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veltelio.android.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The plug-in's local database cpst.db: the catalogue, the cart and the region tables of the
 * address form. createDatabase fills the regions from the asset cpst.sql, createTables adds the
 * catalogue and cart tables.
 */
public class DatabaseHelper {
	private static final String DATABASE_NAME = "cpst.db";
	private final Context context;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	public static String getDatabaseDir(Context context) {
		// The directory is made before any open, since opening by full path needs the folder to
		// exist.
		java.io.File dir = context.getDatabasePath(DATABASE_NAME).getParentFile();
		dir.mkdirs();
		return dir.getPath();
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openOrCreateDatabase(getDatabaseDir(context) + "/" + DATABASE_NAME, null);
	}

	public void createDatabase() throws IOException {
		SQLiteDatabase db = open();
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("cpst.sql"), "UTF-8"));
		db.beginTransaction();
		try {
			StringBuilder sql = new StringBuilder();
			for (String line; (line = in.readLine()) != null;) {
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					db.execSQL(sql.toString());
					sql.setLength(0);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// A failing statement skips setTransactionSuccessful, so endTransaction then rolls
			// back every statement of the file.
			db.endTransaction();
			in.close();
			db.close();
		}
		AppLog.log("cpst.db regions created");
	}

	public void createTables() {
		SQLiteDatabase db = open();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS catagory_mobile(_id INTEGER PRIMARY KEY AUTOINCREMENT, pressCode TEXT, pressName TEXT, classCode TEXT, cataClass TEXT, periodType TEXT, publiserName TEXT, subscribeRef TEXT, yearRef TEXT, imageUrl TEXT, pressIntro TEXT, saleRank TEXT, hotRank TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS user_cart(_id INTEGER PRIMARY KEY AUTOINCREMENT, pressCode TEXT, pressName TEXT, publiserName TEXT, businessMoney TEXT, webPrefMoney TEXT, pressIntro TEXT, year TEXT, validYears TEXT, itemCount TEXT, issueCount TEXT, startDate TEXT, endDate TEXT, imageUrl TEXT, uid TEXT)");
		} finally {
			db.close();
		}
	}
}
