/*
 * A narrower app record whose fields match the apps table columns except code and version_name;
 * all fields are text.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** An app of the service list as the screens use it. */
public class AppInfo2 implements Serializable {
    public String id;
    public String name;
    public String title;
    public String appName;
    public String appType;
    public String packageName;
    public String needLogin;
    public String description;
    public String versionNo;
    public String secKey;
    public String secret;
    public String url;
}
