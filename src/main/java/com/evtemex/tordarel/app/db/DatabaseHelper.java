/*
 * Opens host.db through SQLiteOpenHelper and creates its six tables the first time the file is
 * made. getInstance keeps one helper per application context, so every caller shares one helper
 * and its open database, and a different application context gets a fresh helper. All columns are
 * text except history.time and cities.hot, which are integers.
 */
package com.evtemex.tordarel.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The host's local store (host.db): the apps of the service list, their messages, the tracked
 * mail numbers, and the cached areas, cities and discount categories.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, "host.db", null, 1);
        this.appContext = appContext;
    }

    /** The helper of this application (a new one after the application changed). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Identity comparison: the same application object gets the cached helper back, and any
        // other object gets a new one.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when host.db does not yet exist, so a table change
        // reaches installed copies only through a higher version number.
        db.execSQL("CREATE TABLE apps (id TEXT PRIMARY KEY, code TEXT, name TEXT, title TEXT, app_name TEXT,"
                + " app_type TEXT, package_name TEXT, need_login TEXT, description TEXT, version_no TEXT,"
                + " version_name TEXT, url TEXT, sec_key TEXT, secret TEXT)");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, app_code TEXT, user_id TEXT, account TEXT,"
                + " msg_type TEXT, title TEXT, content TEXT, time TEXT)");
        // The key is the pair, so one number can be stored once per type.
        db.execSQL("CREATE TABLE history (number TEXT, type TEXT, time INTEGER, PRIMARY KEY (number, type))");
        db.execSQL("CREATE TABLE areas (level TEXT, parent TEXT, code TEXT, name TEXT, pinyin TEXT)");
        db.execSQL("CREATE TABLE cities (code TEXT PRIMARY KEY, name TEXT, country TEXT, pinyin TEXT, hot INTEGER)");
        db.execSQL("CREATE TABLE categories (code TEXT PRIMARY KEY, name TEXT, parent TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
