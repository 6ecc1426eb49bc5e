/*
 * Turns the freightInfo array into freightInfo objects, each pairing a store id with its postage
 * amount. No failure is caught here, so one bad element makes the whole constructor fail.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;

public class PostageFee extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public ArrayList<freightInfo> freightArray;
	
	public PostageFee(d postageFeeJson) throws c{
		super(postageFeeJson);
		freightArray = new ArrayList();
		if (postageFeeJson.i("freightInfo")) {
			b freightInfoArray = postageFeeJson.e("freightInfo");
			for (int i = 0; i < freightInfoArray.a(); i++) {
				freightArray.add(new freightInfo(freightInfoArray.b(i)));
			}
		}
	}

	public class freightInfo {
		
		/** 店面id */
		public String storeId;
		/** 邮费 */
		public String freightAmount;
		
		public freightInfo(d freightInfoJson) throws c{
			// These defaults make an absent key give "" rather than null.
			freightAmount = "";
			storeId = "";
			if (freightInfoJson.i("freightAmount")) {
				freightAmount = freightInfoJson.h("freightAmount");
			}
			if (freightInfoJson.i("storeId")) {
				storeId = freightInfoJson.h("storeId");
			}
		}
	}
}
