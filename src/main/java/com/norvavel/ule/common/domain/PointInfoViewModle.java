/*
 * Builds a points summary from an object of type d. The outer model passes the object to
 * ResultViewModle, then creates MyPointInfo from the myPointInfo entry. MyPointInfo in turn
 * creates one PointInfo per element of its pointInfo array. Every value is read only after i
 * reports its key, so an absent key leaves that field null. MyPointInfo and PointInfo are inner
 * classes, so each instance needs an enclosing instance.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;

public class PointInfoViewModle extends ResultViewModle {
	public MyPointInfo myPointInfo;
	public PointInfoViewModle(d MyPointInfoViewModle) throws c{
		super(MyPointInfoViewModle);
		// Without this entry myPointInfo stays null, so readers must check it before use.
		if (MyPointInfoViewModle.i("myPointInfo")) {
			myPointInfo = new MyPointInfo(MyPointInfoViewModle.f("myPointInfo"));
		}		
	}

	public class MyPointInfo {
		/** 积分数 */
		public String total;
		/** 积分明细 */
		public ArrayList pointInfo;
		/** 可用积分 */
		public String availablePoint;
		/**即将过期的积分*/
		public String willExpiredPoint;
		/**历史获取积分*/
		public String sumIncomePoint;
		/**正在处理的积分*/
		public String willbePoint;
		/**历史使用积分*/
		public String sumOutcomePoint;
		
		public MyPointInfo(d MyPointInfoJson) throws c{
			// Created before any read so that pointInfo is an empty list rather than null when the
			// array is absent.
			pointInfo = new ArrayList();
			if (MyPointInfoJson.i("total")) {
				total = MyPointInfoJson.h("total");
			}
			if (MyPointInfoJson.i("availablePoint")) {
				availablePoint = MyPointInfoJson.h("availablePoint");
			}
			if (MyPointInfoJson.i("willExpiredPoint")) {
				willExpiredPoint = MyPointInfoJson.h("willExpiredPoint");
			}
			if (MyPointInfoJson.i("sumIncomePoint")) {
				sumIncomePoint = MyPointInfoJson.h("sumIncomePoint");
			}
			if (MyPointInfoJson.i("willbePoint")) {
				willbePoint = MyPointInfoJson.h("willbePoint");
			}
			if (MyPointInfoJson.i("sumOutcomePoint")) {
				sumOutcomePoint = MyPointInfoJson.h("sumOutcomePoint");
			}
			
			if (MyPointInfoJson.i("pointInfo")) {
				b remarkArray = MyPointInfoJson.e("pointInfo");
				for (int j = 0; j < remarkArray.a(); j++) {
					// A failure on one element is printed and that element is skipped. Later
					// indices still run, so the list keeps the array's order with gaps.
					try {
						PointInfo pointInfoJson = new PointInfo(remarkArray.b(j));
						pointInfo.add(pointInfoJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}

		public class PointInfo {
			/**新增积分*/
			public String incomePoint;
			/**创建时间*/
			public String createTime;
			/**事件名称*/
			public String eventName;
			
			public String orderId; // 订单号
			
			public String outcomePoint; // 扣减积分
			
			public PointInfo(d PointInfoJson) throws c{
				if (PointInfoJson.i("incomePoint")) {
					incomePoint = PointInfoJson.h("incomePoint");
				}
				if (PointInfoJson.i("createTime")) {
					createTime = PointInfoJson.h("createTime");
				}
				if (PointInfoJson.i("eventName")) {
					eventName = PointInfoJson.h("eventName");
				}
				if (PointInfoJson.i("orderId")) {
					orderId = PointInfoJson.h("orderId");
				}
				if (PointInfoJson.i("outcomePoint")) {
					outcomePoint = PointInfoJson.h("outcomePoint");
				}
			}
		}
	}
}
