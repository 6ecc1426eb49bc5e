/*
 * A single-method callback that lets the front widget take a back press for itself.
 */
package com.norvavel.ule.post.sdk.ui;

/** A widget that handles the back key itself; true means it did and the container stays. */
public interface BackKeyHandler {
	boolean onBackKeyDown();
}
