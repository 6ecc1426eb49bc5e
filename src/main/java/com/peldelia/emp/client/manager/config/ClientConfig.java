/*
 * Holds the client settings as text, filled field by field from the JSON keys of the same name, so
 * each key must match its field's spelling and case. Callers read values through the getters and
 * parse them themselves; only the notify token has a setter.
 */
package com.peldelia.emp.client.manager.config;

/**
 * The client's configuration (assets/emp/client.json, or the saved copy). Every field is text:
 * a page may set any of them by name (EmpBridge.saveClientConfig).
 */
public class ClientConfig {
    private String entryAppId;
    private String entryPage;
    private String orientation;
    private String showStatusBar;
    private String immersiveStatusBar;
    private String logLevel;
    private String notifyToken;
    private String WXSecret;
    private String maxImageCache;

    public String getEntryAppId() { return entryAppId; }

    public String getEntryPage() { return entryPage; }

    public String getOrientation() { return orientation; }

    public String getShowStatusBar() { return showStatusBar; }

    public String getImmersiveStatusBar() { return immersiveStatusBar; }

    public String getLogLevel() { return logLevel; }

    public String getNotifyToken() { return notifyToken; }

    public void setNotifyToken(String notifyToken) { this.notifyToken = notifyToken; }

    public String getWXSecret() { return WXSecret; }

    public String getMaxImageCache() { return maxImageCache; }
}
