package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Cordova: the preferences of res/xml/config.xml, by lower-case name. */
public class CordovaPreferences {
    final Map<String, String> prefs = new HashMap<>();

    /**
     * Uses the default locale, where Cordova lower-cases with Locale.ENGLISH.
     */
    public void set(String name, String value) { prefs.put(name.toLowerCase(), value); }

    public String getString(String name, String def) {
        String v = prefs.get(name.toLowerCase());
        return v == null ? def : v;
    }

    public boolean getBoolean(String name, boolean def) {
        String v = prefs.get(name.toLowerCase());
        return v == null ? def : Boolean.parseBoolean(v);
    }
}
