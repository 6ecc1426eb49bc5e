/*
 * One static map shared across the whole process; entries must be in place before the services
 * that read them are built.
 */
package com.norvavel.ule.api.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache settings by service class name, read by the Async services when they are built.
 */
public class UleApiForAndroidConfig {
    public static Map<String, CacheConfig> cacheConfigs = new HashMap<String, CacheConfig>();
}
