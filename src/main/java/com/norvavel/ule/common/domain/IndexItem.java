package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A picture of an index page.
 */
public class IndexItem {
	public String imgUrl;

	public IndexItem(d json) throws c {
		if (json.i("imgUrl")) {
			imgUrl = json.h("imgUrl");
		}
	}
}
