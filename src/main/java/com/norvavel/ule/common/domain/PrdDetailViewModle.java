/*
 * Wraps the production entry as a PrdDetail after calling ResultViewModle. If that fails, detail
 * is null and toString gives "production: { null }".
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PrdDetailViewModle extends ResultViewModle {
	public PrdDetail detail;
	public PrdDetailViewModle(d prdListJson) throws c{
		super(prdListJson);
		try {
			d obj = prdListJson.f("production");
			detail = new PrdDetail(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public String toString() {
		return "production: { " + String.valueOf(detail) + " }";
	}
	
}
