/*
 * Loads each app's values.json once into a cache by app id, then walks a dotted key down its
 * nested objects. A failed read caches an empty object, so that app's keys read as themselves for
 * the rest of the process.
 */
package com.peldelia.emp.client.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.uitl.FileUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts of an app by key: "$M.values.a.b" is the value at a.b of the app's res/values.json
 * (installed, else shipped). An unknown key reads as the key itself.
 */
public class ValuesManager {
    private static final Map<String, JSONObject> values = new HashMap<>();

    public static synchronized String getLanguageValue(String appId, String key) {
        JSONObject v = values.get(appId);
        if (v == null) {
            String path = ResourceManager.getResourcePathFormRes(appId, "values.json");
            // The installed file is used when it exists; otherwise the same path among the shipped
            // apps in assets.
            byte[] data = FileUtil.read(FileUtil.isFileExist(path) ? path : ResourceManager.convertToAssetPath(path));
            v = data == null ? new JSONObject() : JSON.parseObject(new String(data, StandardCharsets.UTF_8));
            values.put(appId, v);
        }
        Object cur = v;
        // "$M.values.a.b" becomes "a.b" and is read as v["a"]["b"]. A key without the prefix works
        // too.
        for (String part : key.replaceFirst("^\\$M\\.values\\.?", "").split("\\.")) {
            if (!(cur instanceof JSONObject)) return key;
            cur = ((JSONObject) cur).get(part);
        }
        // A value that is an object rather than a leaf also reads as the key.
        return cur == null || cur instanceof JSONObject ? key : cur.toString();
    }
}
