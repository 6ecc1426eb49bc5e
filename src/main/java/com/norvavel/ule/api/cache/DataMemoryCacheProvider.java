/*
 * A process-wide static map guarded by the class lock, so all three methods run one at a time.
 */
package com.norvavel.ule.api.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Replies kept in memory by cache key, each as a one-entry map from its expiry time (millis, as
 * text) to the reply.
 */
public class DataMemoryCacheProvider {
    private static final Map<String, HashMap<String, ?>> cache = new HashMap<String, HashMap<String, ?>>();

    /** Raw, so that callers read it as the map type they expect. */
    @SuppressWarnings("rawtypes")
    public static synchronized HashMap get(String key) {
        // Returns the stored entry map itself, not a copy; null for an unknown key.
        return cache.get(key);
    }

    public static synchronized <T> void put(String key, long expired, T value) {
        // Each put replaces the whole entry. For example, put(k, 5000, r) followed by put(k, 9000,
        // r2) leaves only "9000" mapped to r2.
        HashMap<String, T> entry = new HashMap<String, T>();
        entry.put(String.valueOf(expired), value);
        cache.put(key, entry);
    }

    public static synchronized void remove(String key) {
        cache.remove(key);
    }
}
