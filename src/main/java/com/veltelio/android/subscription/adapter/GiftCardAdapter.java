/*
 * Starts with an empty list; card numbers are added to items, and each is shown as 礼品卡 followed by
 * its number.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.ArrayList;

/** Gift cards entered on an order, by number. */
public class GiftCardAdapter extends TextListAdapter {
	public GiftCardAdapter(Context context) {
		super(context, new ArrayList());
	}

	String line1(Object item) {
		return "礼品卡 " + item;
	}
}
