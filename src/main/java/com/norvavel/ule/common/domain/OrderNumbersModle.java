/*
 * After super(json) reads the result code, a present numbersInfo object is parsed into three
 * integer counts read through json.l.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * How many orders wait to be paid, received or commented on.
 */
public class OrderNumbersModle extends ResultViewModle {
	/**
	 * Null when the reply lacks numbersInfo.
	 */
	public orderNumersInfo numbersInfo;

	public OrderNumbersModle(d json) throws c {
		super(json);
		if (json.i("numbersInfo")) {
			numbersInfo = new orderNumersInfo(json.f("numbersInfo"));
		}
	}

	/**
	 * The three counts.
	 */
	public static class orderNumersInfo {
		/**
		 * A missing key leaves 0, which reads the same as a real zero count.
		 */
		public int toPayNum;
		public int toSignOrderNum;
		public int toCommentOrderNum;

		public orderNumersInfo(d json) throws c {
			if (json.i("toPayNum")) {
				toPayNum = json.l("toPayNum");
			}
			if (json.i("toSignOrderNum")) {
				toSignOrderNum = json.l("toSignOrderNum");
			}
			if (json.i("toCommentOrderNum")) {
				toCommentOrderNum = json.l("toCommentOrderNum");
			}
		}
	}
}
