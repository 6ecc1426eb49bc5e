/*
 * Replaces the platform's SDK sandbox check from API 34 on, so that
 * ActivityThread.startActivityNow can decide without a package manager and embedded tab activities
 * can start.
 */
package com.talvilix.tordarel.android.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets a tab host (ActivityGroup/LocalActivityManager) start its embedded activities under
 * Robolectric: ActivityThread.startActivityNow asks whether the intent is for the SDK sandbox,
 * which asks the system context's package manager, and Robolectric's ActivityThread has none.
 * Only the sandbox's own action is a sandbox intent here (no app runs in a sandbox).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // A null intent is never a sandbox intent, and neither is any intent whose action differs
        // from the sandbox's start action, including one with no action.
        return intent != null && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
    }
}
