/*
 * init loads everything into static fields: first the client configuration, then every shipped app
 * and every installed app into one map by app id. Shipped apps are read first, so an installed app
 * with the same id replaces the shipped one in the map. fill copies JSON values into the config
 * classes' fields by field name, which is why those fields are all Strings.
 */
package com.peldelia.emp.client.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads the client configuration and the app configurations. The client's is the saved copy
 * (ResourceManager.getClientConfigPath()) when there is one, else assets/emp/client.json. Each app
 * is a folder with an app.json, installed under ResourceManager.getInstAppDir() or shipped in
 * assets/apps/; an installed one wins.
 */
public class ConfigManager {
    static final String CLIENT_ASSET = FileUtil.ASSETS + "emp/client.json";
    static final String APPS_ASSET = "apps";
    private static ClientConfig clientConfig;
    private static HashMap<String, AppConfig> appConfigs;

    public static synchronized void init() {
        String path = ResourceManager.getClientConfigPath();
        byte[] data = FileUtil.read(FileUtil.isFileExist(path) ? path : CLIENT_ASSET);
        // When neither the saved copy nor the asset can be read, clientConfig is null.
        clientConfig = data == null ? null : fill(new ClientConfig(), JSON.parseObject(new String(data, StandardCharsets.UTF_8)));
        appConfigs = new HashMap<>();
        try {
            String[] shipped = AppManager.getApp().getAssets().list(APPS_ASSET);
            // Asset list entries are folder names, and the part before any "/" is taken as the app
            // id.
            if (shipped != null) for (String id : shipped) readApp(id.split("/")[0], FileUtil.ASSETS + APPS_ASSET + "/" + id.split("/")[0] + "/app.json");
        } catch (IOException e) {
            // no shipped apps
        }
        // listFiles gives null when the install folder doesn't exist, which counts as no installed
        // apps.
        File[] installed = new File(ResourceManager.getInstAppDir()).listFiles();
        if (installed != null) {
            for (File dir : installed) readApp(dir.getName(), new File(dir, "app.json").getPath());
        }
    }

    private static void readApp(String id, String path) {
        byte[] data = FileUtil.read(path);
        // A folder without a readable app.json is skipped.
        if (data == null) return;
        JSONObject o = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
        // An app.json without "appId" gets the folder name as its id.
        if (!o.containsKey("appId")) o.put("appId", id);
        appConfigs.put(id, fill(new AppConfig(), o));
    }

    /** sets each declared text field from the value under its name */
    private static <T> T fill(T bean, JSONObject o) {
        for (Field f : bean.getClass().getDeclaredFields()) {
            // getString gives non-text JSON values as text, so 2 becomes "2". A missing key leaves
            // the field as it was.
            String v = o.getString(f.getName());
            if (v == null) continue;
            try {
                f.setAccessible(true);
                f.set(bean, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return bean;
    }

    public static ClientConfig getClientConfig() {
        return clientConfig;
    }

    /** keeps the configuration and writes it to the saved copy */
    public static synchronized void saveClientConfig(ClientConfig config) {
        // This shares the class lock with init, so a save can't interleave with a reload.
        clientConfig = config;
        FileUtil.write(ResourceManager.getClientConfigPath(),
                JsonUtil.toJSON(config).toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public static HashMap<String, AppConfig> getAppConfigs() {
        // Before init this returns a new empty map on each call, so nothing added to it is kept.
        return appConfigs == null ? new HashMap<>() : appConfigs;
    }

    public static AppConfig getAppConfig(String appId) {
        return appId == null ? null : getAppConfigs().get(appId);
    }
}
