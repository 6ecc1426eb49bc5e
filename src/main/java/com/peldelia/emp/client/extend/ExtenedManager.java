/*
 * On each call, reads the app's manifest meta-data and, for every "emp.widget." key, keeps the
 * loaded model class under its widget name, plus the text of its asset script when one exists.
 * Both collections are static and shared, so callers read them after loadExtendWidget has run.
 */
package com.peldelia.emp.client.extend;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widgets that the app adds to the framework. Each is named in the manifest's application
 * meta-data as "emp.widget.NAME" = a model class (IModel and WidgetModel); its script, if any, is
 * assets/js/extend/NAME.js and is loaded into every engine after the framework's own.
 */
public class ExtenedManager {
    public static final String PREFIX = "emp.widget.";
    public static List<String> extendWidgetJavascript = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    public static Map<String, Class> extendWidgetModel = new HashMap<>();

    public static void loadExtendWidget() {
        // Clearing first lets a second call rebuild the lists without duplicates.
        extendWidgetJavascript.clear();
        extendWidgetModel.clear();
        try {
            ApplicationInfo info = AppManager.getApp().getPackageManager()
                    .getApplicationInfo(AppManager.getApp().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) return;
            for (String key : meta.keySet()) {
                if (!key.startsWith(PREFIX)) continue;
                String name = key.substring(PREFIX.length());
                // The value must name a class present in the app. Otherwise the
                // ClassNotFoundException aborts the whole load, leaving only the entries read so
                // far.
                extendWidgetModel.put(name, Class.forName(meta.getString(key)));
                byte[] js = FileUtil.read(FileUtil.ASSETS + "js/extend/" + name + ".js");
                // A widget without a script is still registered. Scripts are decoded as UTF-8 and
                // added in the order the keys are met.
                if (js != null) extendWidgetJavascript.add(new String(js, StandardCharsets.UTF_8));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
