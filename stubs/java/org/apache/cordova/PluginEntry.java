package org.apache.cordova;

/** Stand-in for Cordova: a plug-in named in res/xml/config.xml. */
public class PluginEntry {
    public final String service, pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
