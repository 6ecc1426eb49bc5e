/*
 * Same shape as DiscountItem, but used by DiscountAdapter; both fields start out null.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.graphics.Bitmap;

import com.evtemex.tordarel.app.model.DiscountInfo2;

/** A discount of the home list with its picture. */
public class DiscountViewItem {
    public Bitmap image;
    public DiscountInfo2 info;
}
