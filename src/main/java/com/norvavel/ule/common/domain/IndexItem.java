/*
 * Reads one picture entry; imgUrl is guarded by an i check, while the four app fields are read
 * with o and no check.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A picture of an index page; the personal centre's index lists apps, whose name, description,
 * package and download address come with the picture.
 */
public class IndexItem {
	public String imgUrl;
	public String appName;
	public String appDescription;
	public String packageName;
	public String downloadUrl;

	public IndexItem(d json) throws c {
		if (json.i("imgUrl")) {
			imgUrl = json.h("imgUrl");
		}
		appName = json.o("appName");
		appDescription = json.o("appDescription");
		packageName = json.o("packageName");
		downloadUrl = json.o("downloadUrl");
	}
}
