/*
 * All SQLite access goes through static methods. Each one opens the writable database from
 * DatabaseHelper and maps rows by column name. Server JSON arrives through saveApps, saveMessages,
 * saveCities and saveCategories; area lists arrive through saveAreas and mail numbers through
 * saveHistory. The query methods turn rows back into model objects. Apps and area slices are
 * replaced as a whole inside a transaction. Messages, cities, categories and history are written
 * row by row with CONFLICT_REPLACE, which replaces a row only when a unique key of the table is
 * hit.
 */
package com.evtemex.tordarel.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtemex.tordarel.app.bean.MailHistoryItem;
import com.evtemex.tordarel.app.model.AppInfo;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.model.AreaItem;
import com.evtemex.tordarel.app.model.CategoryInfo;
import com.evtemex.tordarel.app.model.ChatMessage;
import com.evtemex.tordarel.app.model.CityInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the host's local store. Area levels: "0" countries, "1" provinces (parent
 * "999999"), "2" cities of a province, "3" counties of a city.
 */
public final class AppRepository {
    private static SQLiteDatabase db(Context context) {
        // Every method calls this afresh, even for reads, and nothing here closes the database, so
        // the helper's open database is reused.
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    // ----- apps

    /** Replaces the stored apps by those of a service list. */
    public static void saveApps(JSONArray apps, Context context) {
        SQLiteDatabase db = db(context);
        // The delete and all the inserts commit together. If anything in the loop throws,
        // endTransaction runs without setTransactionSuccessful, which rolls back and keeps the old
        // apps.
        db.beginTransaction();
        try {
            db.delete("apps", null, null);
            for (int i = 0; i < apps.length(); i++) {
                // optJSONObject yields null for an element that is not an object, and a.isNull
                // then throws, so the whole list is rolled back.
                JSONObject a = apps.optJSONObject(i);
                ContentValues v = new ContentValues();
                for (String[] c : APP_COLUMNS) {
                    // Each pair maps a table column to its JSON key. A JSON null or a missing key
                    // is stored as SQL NULL, and any other value as its string form, so needLogin
                    // true is stored as "true".
                    v.put(c[0], a.isNull(c[1]) ? null : a.optString(c[1]));
                }
                db.insert("apps", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Pairs of {column, JSON key}. To store a new app field, add its pair here and read it back in
     * queryApps or queryAppInfos.
     */
    static final String[][] APP_COLUMNS = {{"id", "id"}, {"code", "code"}, {"name", "name"}, {"title", "title"},
            {"app_name", "appName"}, {"app_type", "appType"}, {"package_name", "packageName"},
            {"need_login", "needLogin"}, {"description", "description"}, {"version_no", "versionNo"},
            {"version_name", "versionName"}, {"url", "url"}, {"sec_key", "secKey"}, {"secret", "secret"}};

    public static AppInfo2 findApp(String id, Context context) {
        List<AppInfo2> apps = queryApps(context, "id = ?", id);
        return apps.isEmpty() ? null : apps.get(0);
    }

    public static List<AppInfo2> queryApps(Context context, String where, String... args) {
        List<AppInfo2> apps = new ArrayList<AppInfo2>();
        // Rows are ordered by id. Try-with-resources closes the cursor even when mapping throws.
        try (Cursor c = db(context).query("apps", null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                AppInfo2 a = new AppInfo2();
                a.id = str(c, "id");
                a.name = str(c, "name");
                a.title = str(c, "title");
                a.appName = str(c, "app_name");
                a.appType = str(c, "app_type");
                a.packageName = str(c, "package_name");
                a.needLogin = str(c, "need_login");
                a.description = str(c, "description");
                a.versionNo = str(c, "version_no");
                a.secKey = str(c, "sec_key");
                a.secret = str(c, "secret");
                a.url = str(c, "url");
                apps.add(a);
            }
        }
        return apps;
    }

    public static List<AppInfo> queryAppInfos(Context context, String where, String... args) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try (Cursor c = db(context).query("apps", null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                AppInfo a = new AppInfo();
                // Same table, different model: AppInfo uses other field names, so description
                // becomes appUpdateHint and version_no becomes appLastVersionNo.
                a.appId = str(c, "id");
                a.code = str(c, "code");
                a.name = str(c, "name");
                a.appTitle = str(c, "title");
                a.appName = str(c, "app_name");
                a.appType = str(c, "app_type");
                a.packageName = str(c, "package_name");
                a.needLogin = str(c, "need_login");
                a.appUpdateHint = str(c, "description");
                a.appLastVersionNo = str(c, "version_no");
                a.appVersionName = str(c, "version_name");
                a.appUrl = str(c, "url");
                a.secKey = str(c, "sec_key");
                a.secret = str(c, "secret");
                apps.add(a);
            }
        }
        return apps;
    }

    // ----- messages

    /** Adds messages (id, appCode, userId, account, msgType, title, content, time); known ids are replaced. */
    public static void saveMessages(JSONArray messages, Context context) {
        SQLiteDatabase db = db(context);
        // There is no transaction here, so each insert commits on its own and a failure midway
        // keeps the messages already written.
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            ContentValues v = new ContentValues();
            for (String[] c : MESSAGE_COLUMNS) {
                v.put(c[0], m.isNull(c[1]) ? null : m.optString(c[1]));
            }
            db.insertWithOnConflict("messages", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    static final String[][] MESSAGE_COLUMNS = {{"id", "id"}, {"app_code", "appCode"}, {"user_id", "userId"},
            {"account", "account"}, {"msg_type", "msgType"}, {"title", "title"}, {"content", "content"}, {"time", "time"}};

    /** The messages of an app for everybody and for this user (by user id or by account), oldest first. */
    public static List<ChatMessage> queryMessages(Context context, String appCode, String userColumn, String user) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        // userColumn is placed into the SQL text itself, so it must be a column name such as
        // "user_id" or "account"; only appCode and user are bound. A row with NULL in that column
        // is meant for everyone and always matches.
        String where = "app_code = ? AND (" + userColumn + " IS NULL OR " + userColumn + " = ?)";
        // String.valueOf turns a null user into "null", so with no user only the rows with NULL in
        // that column match.
        try (Cursor c = db(context).query("messages", null, where, new String[] {appCode, String.valueOf(user)},
                null, null, "time, id")) {
            while (c.moveToNext()) {
                ChatMessage m = new ChatMessage();
                // id and msgId get the same value, and so do content and msgContent, so code that
                // reads either name sees the message.
                m.id = m.msgId = str(c, "id");
                // appName receives the code the query was filtered on, not a value read from the
                // row.
                m.appName = appCode;
                m.msgType = str(c, "msg_type");
                m.title = str(c, "title");
                m.content = m.msgContent = str(c, "content");
                m.time = str(c, "time");
                messages.add(m);
            }
        }
        return messages;
    }

    public static ChatMessage getLastMessage(String appTitle, String account, Context context) {
        // appTitle is matched against app_code and the user is matched by account. The last
        // element of the oldest-first list is the newest message.
        List<ChatMessage> messages = queryMessages(context, appTitle, "account", account);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    // ----- mail history

    public static void saveHistory(String number, String type, Context context) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        // The stamp is in epoch milliseconds, and getHistory sorts on it newest first.
        v.put("time", System.currentTimeMillis());
        db(context).insertWithOnConflict("history", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The tracked numbers, the most recent first. */
    public static List<MailHistoryItem> getHistory(Context context) {
        List<MailHistoryItem> items = new ArrayList<MailHistoryItem>();
        try (Cursor c = db(context).query("history", null, null, null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                MailHistoryItem item = new MailHistoryItem();
                item.number = str(c, "number");
                item.type = str(c, "type");
                // Read as a long to match the millisecond stamp that saveHistory writes.
                item.time = c.getLong(c.getColumnIndexOrThrow("time"));
                items.add(item);
            }
        }
        return items;
    }

    public static void clearHistory(Context context) {
        db(context).delete("history", null, null);
    }

    // ----- areas

    public static void saveAreas(String level, String parent, List<AreaItem> areas, Context context) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            // Only the slice for this level and parent is replaced, so saving the cities of one
            // province leaves other provinces' cities intact. An empty list simply clears that
            // slice.
            db.delete("areas", "level = ? AND parent = ?", new String[] {level, parent});
            for (AreaItem a : areas) {
                ContentValues v = new ContentValues();
                v.put("level", level);
                v.put("parent", parent);
                v.put("code", a.code);
                v.put("name", a.name);
                v.put("pinyin", a.pinyin);
                db.insert("areas", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void loadAreas(String level, String parent, List<AreaItem> out, Context context) {
        try (Cursor c = db(context).query("areas", null, "level = ? AND parent = ?", new String[] {level, parent},
                null, null, "pinyin")) {
            while (c.moveToNext()) {
                AreaItem a = new AreaItem();
                a.code = str(c, "code");
                a.name = str(c, "name");
                a.pinyin = str(c, "pinyin");
                out.add(a);
            }
        }
    }

    public static void loadCountries(List<AreaItem> out, Context context) {
        // Countries are kept under parent "0", so saveAreas must be called with ("0", "0") for
        // them to be found here.
        loadAreas("0", "0", out, context);
    }

    public static void loadProvinces(List<AreaItem> out, Context context) {
        // Provinces are looked up under the fixed parent "999999", so saveAreas for provinces must
        // use that same parent.
        loadAreas("1", "999999", out, context);
    }

    public static void loadCities(String provinceCode, List<AreaItem> out, Context context) {
        // Cities are keyed by their province's code: the cities of province code P are saved and
        // loaded as ("2", P), and counties of a city likewise as ("3", city code).
        loadAreas("2", provinceCode, out, context);
    }

    public static void loadCounties(String cityCode, List<AreaItem> out, Context context) {
        loadAreas("3", cityCode, out, context);
    }

    /** Hong Kong, Macao and Taiwan, the destinations of the HK-MO-TW rates. */
    public static List<AreaItem> getHkMcTwList() {
        // Built in memory on each call and never touches the areas table. Arrays.asList returns a
        // fixed-size list, so add or remove throws UnsupportedOperationException.
        return Arrays.asList(area("HK", "香港", "XIANGGANG"), area("MO", "澳门", "AOMEN"), area("TW", "台湾", "TAIWAN"));
    }

    private static AreaItem area(String code, String name, String pinyin) {
        AreaItem a = new AreaItem();
        a.code = code;
        a.name = name;
        a.pinyin = pinyin;
        return a;
    }

    // ----- discount cities and categories

    public static void saveCities(JSONArray cities, Context context) {
        SQLiteDatabase db = db(context);
        // Rows are upserted one at a time without a transaction. A missing field becomes ""
        // through optString, not NULL.
        for (int i = 0; i < cities.length(); i++) {
            JSONObject o = cities.optJSONObject(i);
            ContentValues v = new ContentValues();
            v.put("code", o.optString("cityCode"));
            v.put("name", o.optString("cityName"));
            v.put("country", o.optString("countryCode"));
            v.put("pinyin", o.optString("pinyin"));
            // optBoolean treats true, or the string "true", as 1. Anything else, or a missing key,
            // becomes 0, which is what the "hot = 1" filter relies on.
            v.put("hot", o.optBoolean("hot") ? 1 : 0);
            db.insertWithOnConflict("cities", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Cities matching the where clause, by pinyin. */
    public static List<CityInfo> queryCities(Context context, String where, String... args) {
        List<CityInfo> out = new ArrayList<CityInfo>();
        // where and args go straight to SQLite, and a null where returns every city.
        try (Cursor c = db(context).query("cities", null, where, args, null, null, "pinyin")) {
            while (c.moveToNext()) {
                CityInfo city = new CityInfo();
                city.cityCode = str(c, "code");
                city.cityName = str(c, "name");
                city.countryCode = str(c, "country");
                city.pinyin = str(c, "pinyin");
                out.add(city);
            }
        }
        return out;
    }

    public static void loadCities(List<CityInfo> out, Context context) {
        // Appends to out without clearing it, so calling this twice duplicates the cities.
        out.addAll(queryCities(context, null));
    }

    public static void saveCategories(JSONArray categories, Context context) {
        SQLiteDatabase db = db(context);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject o = categories.optJSONObject(i);
            ContentValues v = new ContentValues();
            v.put("code", o.optString("code"));
            v.put("name", o.optString("name"));
            // Rows whose parent equals their own code are skipped by loadCategories, so a category
            // never lists itself.
            v.put("parent", o.optString("parentCode"));
            db.insertWithOnConflict("categories", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The categories under the parent's code. */
    public static void loadCategories(CategoryInfo parent, List out, Context context) {
        // parent.code must not be null, because Android rejects null bind arguments. Only direct
        // children are returned, not deeper levels.
        try (Cursor c = db(context).query("categories", null, "parent = ? AND code <> parent",
                new String[] {parent.code}, null, null, "code")) {
            while (c.moveToNext()) {
                CategoryInfo category = new CategoryInfo();
                category.code = str(c, "code");
                category.name = str(c, "name");
                category.parentCode = str(c, "parent");
                out.add(category);
            }
        }
    }

    private static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks, so a
        // renamed column fails at once. A NULL cell comes back as null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
