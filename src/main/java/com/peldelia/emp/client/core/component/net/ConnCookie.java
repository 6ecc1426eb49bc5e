/*
 * Copies every cookie of a store into the WebView CookieManager under url, as name=value with its
 * domain and path. flush() then writes them to persistent storage.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.CookieManager;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/** Hands the cookies of a host on to the web views. */
public class ConnCookie {
    public static void syncToWebview(Context context, CookieStore store, String url) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        for (Cookie c : store.getCookies()) {
            cm.setCookie(url, c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain() + "; path=" + c.getPath());
        }
        cm.flush();
    }
}
