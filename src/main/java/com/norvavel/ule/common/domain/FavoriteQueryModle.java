/*
 * Reads a page of FavoriteItem entries and their total after the parent constructor.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's favourites and their total count.
 */
public class FavoriteQueryModle extends ResultViewModle {
	public List<FavoriteItem> favoriteInfo = new ArrayList<FavoriteItem>();
	/**
	 * Kept as text and separate from favoriteInfo.size(), which counts only the entries in this
	 * reply.
	 */
	public String totalCount;

	public FavoriteQueryModle(d json) throws c {
		super(json);
		if (json.i("favoriteInfo")) {
			b aFavoriteInfo = json.e("favoriteInfo");
			for (int i = 0; i < aFavoriteInfo.a(); i++) {
				favoriteInfo.add(new FavoriteItem(aFavoriteInfo.b(i)));
			}
		}
		if (json.i("totalCount")) {
			totalCount = json.h("totalCount");
		}
	}
}
