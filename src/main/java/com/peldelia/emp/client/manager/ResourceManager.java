package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.uitl.FileUtil;

/**
 * Where the framework keeps its files. Under external storage, emp/PACKAGE/ holds the installed
 * apps (apps/APPID/src for pages, apps/APPID/res for resources), doc/, download/ and cache/; the
 * saved client configuration is in the app's private files. A page "name.html" is the script
 * "_emp__name.js"; an app shipped with the program has the same layout in assets/apps/.
 */
public class ResourceManager {
    public static final String PAGE_PREFIX = "_emp__";
    private static String root = FileUtil.SDCardRoot + "emp/";

    public static void init(String packageName) {
        root = FileUtil.SDCardRoot + "emp/" + packageName + "/";
    }

    public static String getSdcarDir() { return FileUtil.SDCardRoot; }

    public static String getInstAppDir() { return root + "apps/"; }

    public static String getDocDir() { return root + "doc/"; }

    public static String getDownLoadDir() { return root + "download/"; }

    public static String getCacheDir() { return root + "cache/"; }

    /** the saved client configuration is the app's own file, out of shared storage */
    static String getClientConfigPath() { return AppManager.getApp().getFilesDir() + "/client.json"; }

    /** ".../name.html" (or .htmlx) becomes ".../_emp__name.js"; other paths stay as they are */
    public static String convertHtmlFileName(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        if (dot < 0) return path;
        String ext = path.substring(dot);
        if (!ext.equals(".html") && !ext.equals(".htmlx")) return path;
        int slash = path.lastIndexOf('/') + 1;
        String name = path.substring(slash, dot);
        if (!name.startsWith(PAGE_PREFIX)) name = PAGE_PREFIX + name;
        return path.substring(0, slash) + name + ".js";
    }

    /** a path under the installed apps as the same path in the shipped apps of assets */
    public static String convertToAssetPath(String path) {
        if (path == null || FileUtil.isAsset(path)) return path;
        String inst = getInstAppDir();
        if (path.startsWith(inst)) return FileUtil.ASSETS + "apps/" + path.substring(inst.length());
        return FileUtil.ASSETS + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** the web view's form of an asset path */
    public static String convertWebviewHtmlToAssetPath(String path) {
        String a = convertToAssetPath(path);
        return "file:///android_asset/" + a.substring(FileUtil.ASSETS.length());
    }

    private static boolean isAbsolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || FileUtil.isAsset(url) || url.startsWith(FileUtil.SDCardRoot);
    }

    private static String strip(String path, String prefix) {
        while (path.startsWith("/")) path = path.substring(1);
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    /** a page url of the current app ("home.html", "/home.html", "sub/a.html") as its file path */
    public static String getResourcePathFromSrc(String url) {
        if (url == null || isAbsolute(url)) return url;
        return getInstAppDir() + AppManager.getCurrentAppId() + "/src/" + strip(url, "src/");
    }

    public static String getResourcePathFromSrcForWebview(String url) {
        return getResourcePathFromSrc(url);
    }

    public static String getResourcePathFormRes(String res) {
        return getResourcePathFormRes(AppManager.getCurrentAppId(), res);
    }

    /** a resource of an app ("a.png", "res/a.png", "relative://res/a.png"; "sd://a.png" on the storage
     *  card) as its file path */
    public static String getResourcePathFormRes(String appId, String res) {
        if (res == null) return null;
        if (res.startsWith("sd://")) return getSdcarDir() + res.substring("sd://".length());
        if (res.startsWith("relative://")) res = res.substring("relative://".length());
        if (isAbsolute(res)) return res;
        return getInstAppDir() + appId + "/res/" + strip(res, "res/");
    }

    /** a path inside the current app's folder */
    public static String getResourcePathFromInstallRoot(String path) {
        if (path == null || isAbsolute(path)) return path;
        return getInstAppDir() + AppManager.getCurrentAppId() + "/" + strip(path, "");
    }

    /** a remote page is loaded from its own url */
    public static String getRemoteSrc(String url) {
        return url;
    }
}
