/*
 * A static map of rows by key, with every method synchronized on the class.
 */
package com.norvavel.ule.api.cache.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The second cache level behind DataMemoryCacheProvider: rows by cache key. Nothing hands it a
 * Context to open a database file with, so the rows live in a table in the process and
 * release() empties it.
 */
public class DataDbCacheProvider {
    private static final Map<String, CacheDatabaseObj> rows = new HashMap<String, CacheDatabaseObj>();

    public static synchronized CacheDatabaseObj get(String key) {
        return rows.get(key);
    }

    public static synchronized void put(CacheDatabaseObj obj) {
        // put never replaces: a second put with the same key is ignored, so overwriting a row
        // needs update.
        if (!rows.containsKey(obj.key)) {
            rows.put(obj.key, obj);
        }
    }

    public static synchronized void update(CacheDatabaseObj obj) {
        // update always writes, adding the row if the key is new.
        rows.put(obj.key, obj);
    }

    public static synchronized void remove(String key) {
        rows.remove(key);
    }

    /**
     * Empties every row at once; later gets return null until rows are put again.
     */
    public static synchronized void release() {
        rows.clear();
    }
}
