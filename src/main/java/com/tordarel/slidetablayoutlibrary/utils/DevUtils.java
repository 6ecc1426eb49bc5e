/*
 * Holds the plug-in's process-wide settings on one shared instance: the environment mode that
 * picks the host names, the identity strings for the user agent, a URL check, JSON escaping, and
 * the permission callbacks waiting for a result. getPluginIdentity also sets appId, so getAppId
 * returns "" until it has run. setCallbacks stores the callbacks that a later result is handed to
 * through PermissionUtils.onRequestPermissionsResult.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo;
import com.tordarel.slidetablayoutlibrary.pms.PermissionUtils;
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView;

/**
 * The plug-in bar's environment: the API and H5 hosts of each EnvironmentMode, the plug-in's
 * identity (the host app's package as appId), the URL check of pages that may use the host-app
 * API, and the pending permission callbacks of the H5 container.
 */
public class DevUtils {
    /**
     * Created eagerly when the class loads; the public field and getInstance return the same
     * object.
     */
    public static final DevUtils instance = new DevUtils();

    public static DevUtils getInstance() {
        return instance;
    }

    /**
     * Defaults to production, whose host suffix is empty.
     */
    private BottomSlideView.EnvironmentMode mode = BottomSlideView.EnvironmentMode.PRO;
    private String appId = "";
    private String localshopHost = "";
    private String versionName = "1.0.0";
    private String buildTime = "";
    private String commitID = "";
    private PermissionUtils.PermissionCallbacks callbacks;

    public BottomSlideView.EnvironmentMode getMode() {
        return mode;
    }

    public void setMode(BottomSlideView.EnvironmentMode mode) {
        this.mode = mode;
    }

    /** Suffix of the hosts of the current environment ("" in production). */
    private String env() {
        // UAT adds "-uat" to both host names, while PRO and any mode not listed add nothing.
        switch (mode) {
            case DEV: return "-dev";
            case UAT: return "-uat";
            case GRAY: return "-gray";
            default: return "";
        }
    }

    /** Base of the plug-in API (OkHttpUtils paths are relative to it). */
    public String apiHost() {
        return "http://bow-api" + env() + ".example:18180";
    }

    /** Base of the plug-in's H5 pages (a page app routed after '#'). */
    public String webHost() {
        return "http://bow-h5" + env() + ".example:18180";
    }

    /** The personal centre page that the banner tab opens. */
    public String yshSelfCenter() {
        // The route follows '#', so the page app resolves SelfCenter, not the server.
        return webHost() + "/#/SelfCenter";
    }

    public String getLocalshopHost() {
        return localshopHost;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public String getCommitID() {
        return commitID;
    }

    /** Takes the host app's package as appId and returns the plug-in's user-agent mark. */
    public String getPluginIdentity(Context context) {
        // This is the only place in this class that sets appId.
        appId = context.getPackageName();
        String hostVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(appId, 0);
            // versionName may be null, and it then prints as "null"; a failed lookup leaves it
            // empty.
            hostVersion = info.versionName;
        } catch (Exception ignored) {
        }
        // Version 1.0.0, package p and host version 2.3 give "BOW-V1/1.0.0 (p/2.3)".
        return "BOW-V1/" + versionName + " (" + appId + "/" + hostVersion + ")";
    }

    /** The user-agent mark of the host's board system (channel) id. */
    public String getSysId() {
        BowClientInfo info = SlideTabLayoutManager.instance.getBowClientInfo();
        // The leading space lets the mark be appended straight after another user-agent part; with
        // no client info, nothing is added.
        return info == null ? "" : " BOW-SYS/" + info.getChannelId();
    }

    /** True for a page of the plug-in's own H5 host (or the local shop host): only those may use the host-app API. */
    public boolean isValidityUrl(String url) {
        // Only the host is compared, not the scheme or the port; a URL without a host, such as a
        // relative path, is refused.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return false;
        // The match is exact and case-sensitive, so a subdomain of the H5 host is refused; the
        // local shop host counts only when it is not empty.
        return host.equals(Uri.parse(webHost()).getHost())
                || (!TextUtils.isEmpty(localshopHost) && host.equals(Uri.parse(localshopHost).getHost()));
    }

    /** Makes a string safe inside a JSON string value. */
    public String processingStr(String str) {
        if (str == null) return "";
        // Backslashes are replaced first, so the ones added for quotes are not doubled again; line
        // breaks are dropped, not escaped, and a"b becomes a\"b.
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "").replace("\r", "");
    }

    public PermissionUtils.PermissionCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(PermissionUtils.PermissionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // Looks up a vendor build class by reflection and compares its reported OS brand,
            // ignoring case.
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx)));
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors as well as exceptions, so on systems
            // without the class this gives false.
            return false;
        }
    }
}
