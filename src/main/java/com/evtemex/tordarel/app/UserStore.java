/*
 * Stores the profile in a private preferences file, one string per name in FIELDS. The profile is
 * written either from a UserInfo or from a login reply's JSON, and read back field by field. clear
 * is package-private and is reached from AppUtil.logout. Avatar pictures live in an "avatars"
 * folder of internal storage, which is created on demand.
 */
package com.evtemex.tordarel.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtemex.tordarel.app.model.UserInfo;

import java.io.File;

import org.json.JSONObject;

/** The logged-in user's profile, kept in preferences, and the folder of avatar pictures. */
public final class UserStore {
    private static final String PREFS = "user_info";
    private static final String[] FIELDS = {"id", "account", "nickName", "userName", "sex", "address", "email", "avatar"};

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored profile; an empty one (all fields null) when none is stored. */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences p = prefs(context);
        UserInfo u = new UserInfo();
        u.id = p.getString("id", null);
        u.account = p.getString("account", null);
        u.nickName = p.getString("nickName", null);
        u.userName = p.getString("userName", null);
        u.sex = p.getString("sex", null);
        u.address = p.getString("address", null);
        u.email = p.getString("email", null);
        u.avatar = p.getString("avatar", null);
        return u;
    }

    public static void saveUserInfo(UserInfo u, Context context) {
        // values must stay in the same order as FIELDS, because the loop pairs them by index. A
        // new field has to be added to both.
        String[] values = {u.id, u.account, u.nickName, u.userName, u.sex, u.address, u.email, u.avatar};
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < FIELDS.length; i++) {
            editor.putString(FIELDS[i], values[i]);
        }
        editor.apply();
    }

    /** Stores the profile object of a login reply (same field names). */
    public static void saveUserInfo(JSONObject profile, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String field : FIELDS) {
            // isNull is true for a JSON null and for a missing field, and putString with null
            // removes the key, so such fields read back as null.
            editor.putString(field, profile.isNull(field) ? null : profile.optString(field));
        }
        editor.apply();
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static File getAvatarDir(Context context) {
        File dir = new File(context.getFilesDir(), "avatars");
        // mkdirs runs on every call and its result is not checked; an existing folder is left as
        // it is.
        dir.mkdirs();
        return dir;
    }

    public static File getAvatarFile(Context context, String name) {
        return new File(getAvatarDir(context), name);
    }
}
