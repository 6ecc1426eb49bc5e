/*
 * Wraps the runtime permission API: below Android 6, permissions count as granted and nothing is
 * requested. The result arrays and the pending callbacks are handed to onRequestPermissionsResult,
 * which splits the permissions into granted and denied and makes exactly one callback call.
 */
package com.tordarel.slidetablayoutlibrary.pms;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the H5 container: check, request, and hand the answer to the pending
 * PermissionCallbacks (DevUtils.callbacks).
 */
public class PermissionUtils {
    public interface PermissionCallbacks {
        void onPermissionsAllGranted(int requestCode, List<String> perms, boolean isAllGranted);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Before API 23, permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String perm : perms) {
            // One missing permission returns false; an empty list returns true.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        // With no pending callbacks the result is dropped.
        if (callbacks == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied: two permissions with an empty
            // grantResults, as after a cancelled request, both go to denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else denied.add(permissions[i]);
        }
        // Only a result with no denial reaches onPermissionsAllGranted, always with true; an empty
        // permissions array lands there as well.
        if (denied.isEmpty()) callbacks.onPermissionsAllGranted(requestCode, granted, true);
        else callbacks.onPermissionsDenied(requestCode, denied);
    }
}
