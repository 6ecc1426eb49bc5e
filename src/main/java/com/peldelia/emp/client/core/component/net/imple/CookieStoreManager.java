/*
 * Keeps one cookie store per host for the whole process, guarded by the class lock. Urls without a
 * host all share one store under the empty key. clearAllCookie empties every store but keeps the
 * store objects, so references already handed out stay in use.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.net.Uri;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

import java.util.HashMap;
import java.util.Map;

/** The cookies of each host the pages talk to. */
public class CookieStoreManager {
    private static final Map<String, CookieStore> stores = new HashMap<>();

    public static synchronized CookieStore getCookieStore(String url) {
        String host = Uri.parse(url).getHost();
        return stores.computeIfAbsent(host == null ? "" : host, h -> new BasicCookieStore());
    }

    public static synchronized void clearAllCookie() {
        for (CookieStore s : stores.values()) s.clear();
    }
}
