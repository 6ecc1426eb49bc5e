/*
 * Wraps one private SharedPreferences file, reached through the application context. It holds the
 * configuration entries as strings, plus two init markers. saveAll copies a server configuration
 * object into the file and the getters read entries back. saveInitState and resetInitState write
 * or drop the rid and the version code that mark the first-start work as done. All writes use
 * apply, so later reads see them at once while the disk write happens in the background.
 */
package com.evtemex.tordarel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The host's settings: the configuration the service list hands out at the first start, the
 * registration id (rid) and the version code of that start, and the last login account.
 */
public final class AppConfig {
    static final String PREFS = "app_config";
    static final String KEY_RID = "CONF_APP_RID";
    static final String KEY_VERSION_CODE = "CONF_APP_INIT_VERSIONCODE";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getValue(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static String getString(String key, Context context) {
        return getValue(key, context);
    }

    /** The value as a number; null when it is not set or not a number. */
    public static Integer getInteger(String key, Context context) {
        String value = getValue(key, context);
        try {
            // Whitespace is trimmed, so " 12 " gives 12. "12a" or a value beyond the int range
            // throws NumberFormatException, and that yields null.
            return TextUtils.isEmpty(value) ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void setValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Stores every entry of a configuration object the server sent. */
    public static void saveAll(JSONObject config, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns each value into its string form, so a JSON number 3 is stored as "3"
            // and can be read back through getInteger.
            editor.putString(key, config.optString(key));
        }
        editor.apply();
    }

    public static String getRid(Context context) {
        return getValue(KEY_RID, context);
    }

    public static int getVersionCode(Context context) {
        // The version code is the one int entry, so it is read with getInt, and 0 means no init
        // has been recorded. Do not read this key with getValue or getInteger: getString on an int
        // entry throws ClassCastException.
        return prefs(context).getInt(KEY_VERSION_CODE, 0);
    }

    /** Marks the first-start initialisation done for this rid and version code. */
    public static void saveInitState(String rid, int versionCode, Context context) {
        prefs(context).edit().putString(KEY_RID, rid).putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    /** Forgets the initialisation, so the next start requests the service list again. */
    public static void resetInitState(Context context) {
        prefs(context).edit().remove(KEY_RID).remove(KEY_VERSION_CODE).apply();
    }
}
