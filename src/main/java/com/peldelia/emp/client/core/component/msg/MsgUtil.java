/*
 * Returns a token stored in the private preferences "emp_push". The first call makes it from a
 * random UUID with the dashes removed, giving 32 hex characters, and saves it with apply().
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The client's push token: made once, then kept. */
public class MsgUtil {
    public static String getTokenId(Context context) {
        SharedPreferences p = context.getSharedPreferences("emp_push", Context.MODE_PRIVATE);
        String token = p.getString("tokenId", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("tokenId", token).apply();
        }
        return token;
    }
}
