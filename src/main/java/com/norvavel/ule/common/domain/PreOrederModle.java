/*
 * Reads the orderInfo entry into PreOrderInfo after calling ResultViewModle; orderInfo stays null
 * when i does not report that key.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PreOrederModle extends ResultViewModle {
	public PreOrderInfo orderInfo;
	public PreOrederModle(d preOrderInfoViewModleJson) throws c{
		super(preOrderInfoViewModleJson);
		if (preOrderInfoViewModleJson.i("orderInfo")) {
			orderInfo = new PreOrderInfo(preOrderInfoViewModleJson.f("orderInfo"));
		}		
	}

	public class PreOrderInfo {
		/** 订单结果id */
		public String id;
		
		public String orderId;
		
		public String amount;
		
		/**
		 * id, orderId and amount are each set only when their key is present; otherwise they stay
		 * null.
		 */
		public PreOrderInfo(d PointInfoJson) throws c{
			if (PointInfoJson.i("id")) {
				id = PointInfoJson.h("id");
			}
			
			if (PointInfoJson.i("orderId")) {
				orderId = PointInfoJson.h("orderId");
			}
			
			if (PointInfoJson.i("amount")) {
				amount = PointInfoJson.h("amount");
			}
		}
	}
}
