/*
 * Each constant pairs the code sent to the discount service with the label shown to the user.
 */
package com.evtemex.tordarel.app.ui;

/** How the discount service orders its list. */
public enum DiscountOrderBy {
    ORDERBY_DEFAULT("00", "默认排序"), ORDERBY_10("10", "离我最近"), ORDERBY_20("20", "人气最高"), ORDERBY_30("30", "最新发布");

    public final String code;
    public final String label;

    DiscountOrderBy(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
