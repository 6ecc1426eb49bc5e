package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;

/** Stand-in for Cordova: reads res/xml/config.xml (its preference and feature/param entries). */
public class ConfigXmlParser {
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) return;
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            String feature = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev != XmlPullParser.START_TAG) continue;
                String tag = xml.getName();
                if ("preference".equals(tag)) {
                    prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("feature".equals(tag)) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    // Cordova takes the onload flag from a separate param named onload. This stub
                    // reads it only as an attribute on the android-package param.
                    pluginEntries.add(new PluginEntry(feature, xml.getAttributeValue(null, "value"),
                            "true".equals(xml.getAttributeValue(null, "onload"))));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CordovaPreferences getPreferences() { return prefs; }

    public ArrayList<PluginEntry> getPluginEntries() { return pluginEntries; }
}
