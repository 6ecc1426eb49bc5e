package com.cyvinia.scan.manager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Placeholder of the scan SDK's manager (issue 10) while CyviniaManager.kt beside it is out of the
 * build: only the start call App makes. Delete this file when CyviniaManager.kt compiles.
 */
public final class CyviniaManager {
    static CyviniaManagerConfig config;

    public static void init(String appId, String appKey, Function1<CyviniaManagerConfig, Unit> block) {
        config = new CyviniaManagerConfig();
        block.invoke(config);
    }
}
