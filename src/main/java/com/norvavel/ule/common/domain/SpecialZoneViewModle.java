/*
 * After super(json) reads the result code, each element of indexInfo becomes a SpecialZoneItem in
 * reply order, and total is copied as text.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of brand zones and their total count.
 */
public class SpecialZoneViewModle extends ResultViewModle {
	/**
	 * Empty, not null, when indexInfo is absent.
	 */
	public List<SpecialZoneItem> indexInfo = new ArrayList<SpecialZoneItem>();
	/**
	 * Text, and not compared with indexInfo.size(), which only counts this page.
	 */
	public String total;

	public SpecialZoneViewModle(d json) throws c {
		super(json);
		if (json.i("indexInfo")) {
			b aIndexInfo = json.e("indexInfo");
			for (int i = 0; i < aIndexInfo.a(); i++) {
				indexInfo.add(new SpecialZoneItem(aIndexInfo.b(i)));
			}
		}
		if (json.i("total")) {
			total = json.h("total");
		}
	}

	/**
	 * A brand zone with its sale period.
	 */
	public static class SpecialZoneItem {
		public String recommendId;
		public String title;
		public String brand;
		public String description;
		public String discount;
		public String imgUrl;
		public String logo;
		/**
		 * startTime and endTime stay raw text; nothing parses them or checks their order.
		 */
		public String startTime;
		public String endTime;

		/**
		 * Leaves every field null, for items built by hand rather than parsed.
		 */
		public SpecialZoneItem() {
		}

		public SpecialZoneItem(d json) throws c {
			if (json.i("recommendId")) {
				recommendId = json.h("recommendId");
			}
			if (json.i("title")) {
				title = json.h("title");
			}
			if (json.i("brand")) {
				brand = json.h("brand");
			}
			if (json.i("description")) {
				description = json.h("description");
			}
			if (json.i("discount")) {
				discount = json.h("discount");
			}
			if (json.i("imgUrl")) {
				imgUrl = json.h("imgUrl");
			}
			if (json.i("logo")) {
				logo = json.h("logo");
			}
			if (json.i("startTime")) {
				startTime = json.h("startTime");
			}
			if (json.i("endTime")) {
				endTime = json.h("endTime");
			}
		}
	}
}
