/*
 * Lets the front widget describe Main's header through HeaderData, which Header.initheader
 * applies; RIGHT with a non-null view replaces the text button.
 */
package com.norvavel.ule.post.sdk.ui;

import android.view.View;

/** A widget that sets Main's header while it is in front. */
public interface IHeaderHandler {
	HeaderData HeaderData();

	/** Title, back text, right text or right view; RIGHT shows the right view. */
	public static class HeaderData {
		public String title;
		public String textLeft;
		public String textRight;
		public HeaderType headerType = HeaderType.DEFUALT;
		public View rightCustomView;
	}

	public enum HeaderType {
		RIGHT, DEFUALT
	}
}
