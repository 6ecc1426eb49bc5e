/*
 * Five text fields of a discount list entry, each null until set.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A discount in a list. */
public class DiscountInfo2 implements Serializable {
    public String idNo;
    public String name;
    public String discount;
    public String address;
    public String imageUrl;
}
