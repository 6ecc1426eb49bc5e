package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AndPermission library. start() checks the asked permissions with the platform:
 * all granted runs the granted action with them, otherwise the denied action with the ones missing.
 * It shows no request dialog of its own.
 */
public class AndPermission {
    public static Request with(Context context) { return new Request(context); }

    public static Setting permissionSetting(Context context) { return new Setting(context); }

    public static class Request {
        final Context context;
        String[] permissions = new String[0];
        Action granted, denied;

        Request(Context context) { this.context = context; }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request onGranted(Action action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action action) {
            denied = action;
            return this;
        }

        /**
         * AndPermission asks the platform for any missing permission and answers after the user
         * chooses; this stub never asks, so the denied action runs at once.
         */
        public void start() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }
    }

    public static class Setting {
        final Context context;

        Setting(Context context) { this.context = context; }

        /** opens the app's settings screen */
        public void execute() {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
