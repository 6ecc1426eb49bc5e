/*
 * Reads a page of brand-zone products: the parent fields, then one ListingIndexItem per
 * listingIndexInfos entry, then total read with l.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the products of a brand zone and their total count.
 */
public class ListingIndexViewModle extends ResultViewModle {
	public List<ListingIndexItem> listingIndexInfos = new ArrayList<ListingIndexItem>();
	/**
	 * Stays 0 when its i check fails, which looks the same as a zone with no products; it is
	 * separate from listingIndexInfos.size(), which counts only this page.
	 */
	public int total;

	public ListingIndexViewModle(d json) throws c {
		super(json);
		if (json.i("listingIndexInfos")) {
			b aListingIndexInfos = json.e("listingIndexInfos");
			for (int i = 0; i < aListingIndexInfos.a(); i++) {
				listingIndexInfos.add(new ListingIndexItem(aListingIndexInfos.b(i)));
			}
		}
		if (json.i("total")) {
			total = json.l("total");
		}
	}

	/**
	 * A product of a brand zone with its price range.
	 */
	public static class ListingIndexItem {
		public String listingId;
		public String listingName;
		public String imgUrl;
		/**
		 * Both prices are text, and a caller showing a range must allow either to be null.
		 */
		public String minPrice;
		public String maxPrice;

		public ListingIndexItem(d json) throws c {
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
}
