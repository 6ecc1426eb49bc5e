/*
 * Looks up Android resource ids by name in the app's own package through Resources.getIdentifier;
 * each public method only fixes the resource type.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

/** Android resource ids looked up by name, in the app's package; 0 when there is none. */
public class ResourceUtil {
    private static int id(Context c, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so callers must check for 0 before using
        // the id.
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int getLayoutId(Context c, String name) { return id(c, name, "layout"); }

    public static int getId(Context c, String name) { return id(c, name, "id"); }

    public static int getAnimId(Context c, String name) { return id(c, name, "anim"); }

    public static int getDrawableId(Context c, String name) { return id(c, name, "drawable"); }
}
