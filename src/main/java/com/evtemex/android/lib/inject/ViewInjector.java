/*
 * A one-call facade: inject passes the activity to Injector.inject unchanged and adds no behaviour
 * of its own.
 */
package com.evtemex.android.lib.inject;

import android.app.Activity;

/** Binds the activity's @OnClick methods to its views (see lib.inject.Injector). */
public final class ViewInjector {
    public static void inject(Activity activity) {
        com.evtemex.android.lib.inject.Injector.inject(activity);
    }
}
