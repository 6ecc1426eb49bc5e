/*
 * Gathers stateless helpers. Text counts as empty when blank or equal to the script values "null"
 * or "undefined". Sizes convert from dp to px, given as numbers or as text, and fonts scale by
 * GlobalManager.spProportion. Colours parse with a black fallback. There is also a check for an
 * installed package and a check that two URLs share scheme, host and port.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import com.peldelia.emp.client.manager.GlobalManager;

/** Small helpers of the framework: empty strings, dp to px, colours, installed packages. */
public class Tools {
    public static boolean isStrEmpty(String s) {
        // Only the exact lower-case "null" and "undefined" match; whitespace-only text counts as
        // empty through trim.
        return s == null || s.trim().length() == 0 || "null".equals(s) || "undefined".equals(s);
    }

    /** dp to px; negative values are layout constants (-1 fill parent, -2 wrap content) and pass as they are */
    public static int dip2px(Context context, float dp) {
        if (dp < 0) return (int) dp;
        // Adding 0.5 rounds to the nearest pixel before truncation: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    /** a dp value given as text ("12", "12.5", "12dp", "12px" stays px); empty or unreadable gives 0 */
    public static int dip2px(Context context, String dp) {
        if (isStrEmpty(dp)) return 0;
        String v = dp.trim();
        try {
            // The suffix checks are case-sensitive, so "12PX" fails to parse and returns 0;
            // "12.5px" truncates to 12 without applying density.
            if (v.endsWith("px")) return (int) Float.parseFloat(v.substring(0, v.length() - 2));
            if (v.endsWith("dp")) v = v.substring(0, v.length() - 2);
            return dip2px(context, Float.parseFloat(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** a font size in sp, scaled by the client's font proportion when one is set */
    public static float adapterSP(int sp) {
        // A zero or negative proportion means unset and leaves sp as it is.
        return GlobalManager.spProportion > 0 ? sp * GlobalManager.spProportion : sp;
    }

    /** "#rgb", "#rrggbb", "#aarrggbb" or a colour name; an unreadable colour is black */
    public static int parseColor(String color) {
        if (isStrEmpty(color)) return Color.BLACK;
        String c = color.trim();
        if (c.length() == 4 && c.startsWith("#")) {
            // Expands shorthand by doubling each digit, so "#f0a" becomes "#ff00aa", because
            // Color.parseColor does not accept three digits.
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static boolean isApkInstall(Context context, String packageName) {
        if (isStrEmpty(packageName)) return false;
        try {
            // Flags of 0 ask for no extra information; only whether the call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether currentUrl is on the site (scheme, host and port) of loadedUrl, the page a view loaded.
     */
    public static boolean isSameSite(String loadedUrl, String currentUrl) {
        if (loadedUrl == null || currentUrl == null) {
            return false;
        }
        Uri trusted = Uri.parse(loadedUrl);
        Uri current = Uri.parse(currentUrl);
        String ts = trusted.getScheme();
        String th = trusted.getHost();
        return ts != null && ts.equalsIgnoreCase(current.getScheme())
                && (th == null ? current.getHost() == null : th.equalsIgnoreCase(current.getHost()))
                && trusted.getPort() == current.getPort();
    }
}
