/*
 * Keeps one value map per app id for the life of the process; nothing is saved or removed. The
 * outer lock guards the map of contexts, and each context locks its own values.
 */
package com.peldelia.emp.client.manager;

import java.util.HashMap;
import java.util.Map;

/** Values that the pages of one EMP app share while the program runs (get/setContextValue). */
public class ContextManager {
    public static class AppContext {
        private final Map<String, String> values = new HashMap<>();

        public synchronized String get(String key) { return values.get(key); }

        public synchronized void set(String key, String value) { values.put(key, value); }
    }

    private static final Map<String, AppContext> contexts = new HashMap<>();

    public static synchronized AppContext getAppContext(String appId) {
        // String.valueOf gives a null id a context of its own under the key "null".
        return contexts.computeIfAbsent(String.valueOf(appId), k -> new AppContext());
    }
}
