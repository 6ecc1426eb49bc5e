/*
 * A callback through which a list adapter asks for the given page to be loaded.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

/** Asked by a list's adapter for the page after the one it shows. */
public interface onNextPagerListener {
	void NextPage(Page page);
}
