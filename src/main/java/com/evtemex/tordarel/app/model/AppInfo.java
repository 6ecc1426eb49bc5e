/*
 * Holds every field of an app as text, including version numbers, SDK limits, size and needLogin.
 * Comparing versions therefore needs converting first, because as text "10" sorts before "9".
 * secKey and secret sit beside the display fields in one Serializable object.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** An app of the service list, with its full record. */
public class AppInfo implements Serializable {
    public String appId;
    public String code;
    public String name;
    public String appName;
    public String appTitle;
    public String appType;
    public String packageName;
    public String needLogin;
    public String iconName;
    public String appIconUrl;
    public String appLastVersionNo;
    public String appScope;
    public String appSize;
    public String appUpdateHint;
    public String appUrl;
    public String appVersionName;
    public String appVersionNo;
    public String maxMPOVersion;
    public String maxSdkVersion;
    public String minMPOVersion;
    public String minSdkVersion;
    public String targetSdkVersion;
    public String secKey;
    public String secret;
}
