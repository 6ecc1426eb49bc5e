/*
 * Builds a list of PrdListItem objects from the list array after calling ResultViewModle, and can
 * print them all.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 *
 */
public class PrdListViewModle extends ResultViewModle {

	public List list;
	public PrdListViewModle(d prdListJson) throws  c{
		super(prdListJson);
		list = new ArrayList();
		// One try spans the whole loop, so a failure keeps only the items added before it.
		try {
			b prdListArray = prdListJson.e("list");
			for ( int i = 0; i < prdListArray.a(); i++) {
				d obj = prdListArray.b(i);
				PrdListItem prdListItem = new PrdListItem(obj); 
				list.add(prdListItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public String toString() {
		// Every element must be a PrdListItem for the cast to succeed. Two items A and B give
		// "list: [ A,B, ]".
		StringBuilder s = new StringBuilder();
		s.append("list: [ ");
		for (int i = 0; i < list.size(); i++) {
			s.append(((PrdListItem) list.get(i)).toString() + ",");
		}
		s.append(" ]");
		return s.toString();
	}
	
}
