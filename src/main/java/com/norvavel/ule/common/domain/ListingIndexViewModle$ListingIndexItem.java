package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A product of a brand zone with its price range.
 */
public class ListingIndexViewModle$ListingIndexItem {
	public String listingId;
	public String listingName;
	public String imgUrl;
	public String minPrice;
	public String maxPrice;

	public ListingIndexViewModle$ListingIndexItem(d json) throws c {
		if (json.i("listingId")) {
			listingId = json.h("listingId");
		}
		if (json.i("listingName")) {
			listingName = json.h("listingName");
		}
		if (json.i("imgUrl")) {
			imgUrl = json.h("imgUrl");
		}
		if (json.i("minPrice")) {
			minPrice = json.h("minPrice");
		}
		if (json.i("maxPrice")) {
			maxPrice = json.h("maxPrice");
		}
	}
}
