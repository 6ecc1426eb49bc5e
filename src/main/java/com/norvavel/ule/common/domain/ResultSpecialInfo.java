/*
 * After super(json) reads the result code, each element of indexArray becomes an indexInfo whose
 * fields are all copied as text, with absent keys staying null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;

/**
 * The special topics.
 */
public class ResultSpecialInfo extends ResultViewModle {
	/**
	 * Keeps reply order; empty, not null, when indexArray is missing.
	 */
	public ArrayList<indexInfo> indexArray = new ArrayList<indexInfo>();

	public ResultSpecialInfo(d json) throws c {
		super(json);
		if (json.i("indexArray")) {
			b aIndexArray = json.e("indexArray");
			for (int i = 0; i < aIndexArray.a(); i++) {
				indexArray.add(new indexInfo(aIndexArray.b(i)));
			}
		}
	}

	/**
	 * A special topic and the products (listing ids, separated by commas) it shows.
	 */
	public static class indexInfo {
		public String id;
		public String imgUrl;
		public String actTitle;
		public String actDesc;
		/**
		 * Raw text; no date parsing happens here.
		 */
		public String actTime;
		public String actPic1;
		public String actPic2;
		/**
		 * Kept whole; nothing here splits it, and it is null when the key is absent.
		 */
		public String listings;

		public indexInfo(d json) throws c {
			if (json.i("id")) {
				id = json.h("id");
			}
			if (json.i("imgUrl")) {
				imgUrl = json.h("imgUrl");
			}
			if (json.i("actTitle")) {
				actTitle = json.h("actTitle");
			}
			if (json.i("actDesc")) {
				actDesc = json.h("actDesc");
			}
			if (json.i("actTime")) {
				actTime = json.h("actTime");
			}
			if (json.i("actPic1")) {
				actPic1 = json.h("actPic1");
			}
			if (json.i("actPic2")) {
				actPic2 = json.h("actPic2");
			}
			if (json.i("listings")) {
				listings = json.h("listings");
			}
		}
	}
}
