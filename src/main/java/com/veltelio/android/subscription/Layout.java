/*
 * Gathers the plug-in's layout resource ids as int constants under one class, each copied from
 * R.layout.
 */
package com.veltelio.android.subscription;

/**
 * The plug-in's layouts under their first names; the values are those of the package's R (the
 * tab host, activity_main, is bkdy_activity_main there: the app has its own activity_main).
 */
public final class Layout {
    /**
     * Only this entry's name differs from its resource: code asking for activity_main inflates
     * bkdy_activity_main. Every other field has the same name as its layout.
     */
    public static final int activity_main = R.layout.bkdy_activity_main;
    public static final int cart_activity = R.layout.cart_activity;
    public static final int cart_list = R.layout.cart_list;
    public static final int category = R.layout.category;
    public static final int fill_order_activity = R.layout.fill_order_activity;
    public static final int fill_order_footer = R.layout.fill_order_footer;
    public static final int fill_order_header = R.layout.fill_order_header;
    public static final int firstactivity = R.layout.firstactivity;
    public static final int goods_detail_activity = R.layout.goods_detail_activity;
    public static final int more_activity = R.layout.more_activity;
    public static final int my_account = R.layout.my_account;
    public static final int pull_to_refresh = R.layout.pull_to_refresh;
    public static final int special_detail = R.layout.special_detail;
}
