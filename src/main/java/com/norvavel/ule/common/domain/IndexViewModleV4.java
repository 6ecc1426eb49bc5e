/*
 * Collects IndexItem entries from indexInfo after the parent fields; the list starts empty, so a
 * reply without indexInfo gives no pictures rather than null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an index page.
 */
public class IndexViewModleV4 extends ResultViewModle {
	public List<IndexItem> indexInfo = new ArrayList<IndexItem>();

	public IndexViewModleV4(d json) throws c {
		super(json);
		if (json.i("indexInfo")) {
			b aIndexInfo = json.e("indexInfo");
			for (int i = 0; i < aIndexInfo.a(); i++) {
				indexInfo.add(new IndexItem(aIndexInfo.b(i)));
			}
		}
	}
}
