/*
 * Holds one app's app.json values, which ConfigManager sets by field name through reflection.
 */
package com.peldelia.emp.client.manager.config;

/** One EMP app: its id, name, version and icon (app.json in the app's folder). */
public class AppConfig {
    private String appId;
    private String name;
    private String version;
    private String icon;

    public String getAppId() { return appId; }

    public String getIcon() { return icon; }
}
