/*
 * Reads only listId from a d, leaving it null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A product of a new-style brand zone.
 */
public class ListingNewIndexViewModle$ListingNewIndexItem {
	public String listId;

	public ListingNewIndexViewModle$ListingNewIndexItem(d json) throws c {
		if (json.i("listId")) {
			listId = json.h("listId");
		}
	}
}
