/*
 * Holds process-wide static state: the Application object, the ids of the current app and skin,
 * and a Handler, each set and read through plain accessors. adapte also writes the screen scale
 * factors into GlobalManager.
 */
package com.peldelia.emp.client.manager;

import android.os.Handler;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.core.App;

/** The running app: the Application, the current EMP app and skin, and the page's refresh handler. */
public class AppManager {
    private static App app;
    private static String currentAppId;
    private static String currentSkinId;
    private static Handler handel;

    public static App getApp() { return app; }

    public static void setApp(App a) { app = a; }

    public static String getCurrentAppId() { return currentAppId; }

    public static void setCurrentAppId(String appId) { currentAppId = appId; }

    public static String getCurrentSkinId() { return currentSkinId; }

    public static void setCurrentSkinId(String skinId) { currentSkinId = skinId; }

    public static Handler getHandel() { return handel; }

    public static void setHandel(Handler h) { handel = h; }

    /** adapts sizes of the app's pages to this screen: its width against the 360x640 dp design */
    public static void adapte(String appId) {
        currentAppId = appId;
        // The app id is recorded even when there is no Application yet; only the scaling is
        // skipped.
        if (app == null) return;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Using the shorter side keeps the factor the same in either orientation: 1080x1920 px at
        // density 3 gives 360 dp, which is then divided by GlobalManager.baseDpX.
        float widthDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        GlobalManager.dpProportion = widthDp / GlobalManager.baseDpX;
        GlobalManager.spProportion = GlobalManager.dpProportion;
    }
}
