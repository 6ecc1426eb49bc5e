/*
 * Keeps one routing row per push-message kind in an SQLite database. open() must come before any
 * query or save, because db stays null until then; close() shuts the helper's connection.
 * saveConfig and getOneConfig write and read the row keyed by msgType.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The client's message database: the MsgConfig of each kind of push message (table msg_config). */
public class DBAdapter {
    private static final String TABLE = "msg_config";
    private final Helper helper;
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "emp_msg.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // msgType is the primary key, so each kind has at most one row.
            db.execSQL("CREATE TABLE " + TABLE + " (msgType TEXT PRIMARY KEY, appId TEXT, url TEXT)");
        }

        /**
         * The schema is version 1, and this method does nothing, so a higher version would leave
         * the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
        }
    }

    public DBAdapter(Context context) {
        helper = new Helper(context);
    }

    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** the config of a kind of message, null when there is none */
    public MsgConfig getOneConfig(String msgType) {
        // String.valueOf turns a null msgType into the text "null" for the bind argument.
        // Try-with-resources closes the cursor. Columns 0 and 1 are appId and url, in the order
        // requested.
        try (Cursor c = db.query(TABLE, new String[]{"appId", "url"}, "msgType = ?", new String[]{String.valueOf(msgType)}, null, null, null)) {
            return c.moveToFirst() ? new MsgConfig(msgType, c.getString(0), c.getString(1)) : null;
        }
    }

    public void saveConfig(MsgConfig config) {
        ContentValues v = new ContentValues();
        v.put("msgType", config.getMsgType());
        v.put("appId", config.getAppId());
        v.put("url", config.getUrl());
        // CONFLICT_REPLACE drops any existing row with the same msgType before inserting, so the
        // latest message of a kind decides where it leads.
        db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
