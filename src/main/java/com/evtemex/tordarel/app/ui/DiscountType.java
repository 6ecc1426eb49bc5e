/*
 * Each query kind carries the one-digit code sent to the discount service.
 */
package com.evtemex.tordarel.app.ui;

/**
 * The discount query: 1 by city and category, 2 also by distance, 3 by keywords, 4 by keywords
 * and distance.
 */
public enum DiscountType {
    Type_1("1"), Type_2("2"), Type_3("3"), Type_4("4");

    public final String code;

    DiscountType(String code) {
        this.code = code;
    }
}
