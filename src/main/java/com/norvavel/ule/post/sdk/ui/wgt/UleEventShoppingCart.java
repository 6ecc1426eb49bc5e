/*
 * The sender sets Event and total, since the implicit constructor leaves both at 0.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 260: the number of items in the cart. */
public class UleEventShoppingCart extends UleEvent {
	public int total;
}
