/*
 * Reads a combined order and its orders from one d: the parent fields first, then the combined
 * fields, then one subOrderInfo per OrderInfo entry.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A combined order (the orders paid together): its amount, what is prepaid, the pay methods it
 * allows and its orders.
 */
public class CombinOrderInfo extends ResultViewModle {
	public String combinOrderId;
	/**
	 * Kept as text, so compare it with the sub-orders' orderAmount only after parsing.
	 */
	public String OrderAmount;
	public String prePay;
	public String supportBuyType;
	/**
	 * Starts empty, so a reply without OrderInfo gives no orders rather than null.
	 */
	public List<subOrderInfo> OrderInfo = new ArrayList<subOrderInfo>();

	public CombinOrderInfo(d json) throws c {
		super(json);
		if (json.i("combinOrderId")) {
			combinOrderId = json.h("combinOrderId");
		}
		if (json.i("OrderAmount")) {
			OrderAmount = json.h("OrderAmount");
		}
		if (json.i("prePay")) {
			prePay = json.h("prePay");
		}
		if (json.i("supportBuyType")) {
			supportBuyType = json.h("supportBuyType");
		}
		if (json.i("OrderInfo")) {
			b aOrderInfo = json.e("OrderInfo");
			for (int i = 0; i < aOrderInfo.a(); i++) {
				// A c from any entry passes out of the constructor, so no partly read combined
				// order is returned.
				OrderInfo.add(new subOrderInfo(aOrderInfo.b(i)));
			}
		}
	}

	/**
	 * One order of the combined order.
	 */
	public static class subOrderInfo {
		public String escOrderId;
		public String orderAmount;

		public subOrderInfo(d json) throws c {
			if (json.i("escOrderId")) {
				escOrderId = json.h("escOrderId");
			}
			if (json.i("orderAmount")) {
				orderAmount = json.h("orderAmount");
			}
		}
	}
}
