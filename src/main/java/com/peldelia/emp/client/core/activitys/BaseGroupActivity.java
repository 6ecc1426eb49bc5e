/*
 * Gives a tab's group a back action that closes only what is shown inside it, so the tab host
 * itself stays open.
 */
package com.peldelia.emp.client.core.activitys;

import android.app.Activity;
import android.app.ActivityGroup;

/** A tab's content: a group that shows a page inside it (the page's getParent() is the group). */
@SuppressWarnings("deprecation")
public class BaseGroupActivity extends ActivityGroup {
    /** back from the page shown in the group: that page closes */
    public void goBack(String url, String arg, boolean paramIsObject) {
        // This is null when the group has started no page, for example when GroupActivity1
        // returned early. In that case the group closes itself.
        Activity current = getCurrentActivity();
        if (current != null) {
            current.finish();
        } else {
            finish();
        }
    }
}
