package com.pfpj.mobile.push;

import android.content.Context;

/** Stand-in for the push SDK's preferences: values the push SDK stores, read back by key. */
public class PushSharePref {
    static final String FILE = "push_share_pref";

    public static Object get(Context context, String key, Object def) {
        Object v = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll().get(key);
        return v == null ? def : v;
    }
}
