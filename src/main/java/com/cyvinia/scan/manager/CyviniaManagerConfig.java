package com.cyvinia.scan.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder of the scan SDK's configuration (issue 10) while CyviniaManagerConfig.kt beside it is
 * out of the build. Delete this file when CyviniaManagerConfig.kt compiles.
 */
public class CyviniaManagerConfig {
    String codeName = "";
    final List<Object> plugins = new ArrayList<>();

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public void install(Object plugin) {
        plugins.add(plugin);
    }
}
