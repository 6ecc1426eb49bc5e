/*
 * Plain Serializable record of one downloadable app; appId is the value the AppInfo request sends.
 */
package com.evtemex.tordarel.app.models;

import java.io.Serializable;

/** An app to download and install: its id, name, version and package URL. */
public class AppInfo2 implements Serializable {
    public String appId;
    public String appName;
    public String versionName;
    public String appUrl;
}
