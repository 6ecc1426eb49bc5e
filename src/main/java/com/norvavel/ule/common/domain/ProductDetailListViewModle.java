/*
 * After super(json) reads the result code, each element of listInfos becomes a Product in reply
 * order; a missing key leaves the list empty, not null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of products.
 */
public class ProductDetailListViewModle extends ResultViewModle {
	public List<Product> listInfos = new ArrayList<Product>();

	public ProductDetailListViewModle(d json) throws c {
		super(json);
		if (json.i("listInfos")) {
			b aListInfos = json.e("listInfos");
			for (int i = 0; i < aListInfos.a(); i++) {
				listInfos.add(new Product(aListInfos.b(i)));
			}
		}
	}
}
