/*
 * Gathers the plug-in's string resource ids as int constants, each field named exactly as its
 * R.string entry, so that code can read them through this one class.
 */
package com.veltelio.android.subscription;

/**
 * The plug-in's strings under their first names; the values are those of the package's R.
 */
public final class StringIds {
    /**
     * A resource renamed in the strings file must be renamed here too, or this class won't
     * compile.
     */
    public static final int SpecialDetail = R.string.SpecialDetail;
    public static final int bkdy_home_title = R.string.bkdy_home_title;
    public static final int btn_return = R.string.btn_return;
    public static final int btn_share = R.string.btn_share;
    public static final int fillOrder_submit = R.string.fillOrder_submit;
    public static final int loading = R.string.loading;
    public static final int magazine_detail = R.string.magazine_detail;
    public static final int myCart = R.string.myCart;
    public static final int not_updated_yet = R.string.not_updated_yet;
    public static final int pull_to_refresh = R.string.pull_to_refresh;
    public static final int refreshing = R.string.refreshing;
    public static final int release_to_refresh = R.string.release_to_refresh;
    public static final int tab_radio_5 = R.string.tab_radio_5;
    public static final int time_error = R.string.time_error;
    public static final int updated_at = R.string.updated_at;
    public static final int updated_just_now = R.string.updated_just_now;
}
