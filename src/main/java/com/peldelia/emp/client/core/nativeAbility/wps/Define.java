package com.peldelia.emp.client.core.nativeAbility.wps;

/** Settings shared by the list widgets. */
public class Define {
    /** whether the list in use is the pull-to-refresh one */
    public static boolean isNewListViewFresh;
}
