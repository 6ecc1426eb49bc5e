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
	public List<ListingIndexViewModle$ListingIndexItem> listingIndexInfos = new ArrayList<ListingIndexViewModle$ListingIndexItem>();
	public int total;

	public ListingIndexViewModle(d json) throws c {
		super(json);
		if (json.i("listingIndexInfos")) {
			b aListingIndexInfos = json.e("listingIndexInfos");
			for (int i = 0; i < aListingIndexInfos.a(); i++) {
				listingIndexInfos.add(new ListingIndexViewModle$ListingIndexItem(aListingIndexInfos.b(i)));
			}
		}
		if (json.i("total")) {
			total = json.l("total");
		}
	}
}
