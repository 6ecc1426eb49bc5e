/*
 * Parses package tracking: logisticType is copied as text, and each element of logistics becomes a
 * logistic step with time, place and status.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking of a package: the carrier and its steps.
 */
public class packageinfo {
	public String logisticType;
	/**
	 * Empty when logistics is absent; keeps reply order and is not sorted by processTime.
	 */
	public List<logistic> logistics = new ArrayList<logistic>();

	public packageinfo(d json) throws c {
		if (json.i("logisticType")) {
			logisticType = json.h("logisticType");
		}
		if (json.i("logistics")) {
			b aLogistics = json.e("logistics");
			for (int i = 0; i < aLogistics.a(); i++) {
				logistics.add(new logistic(aLogistics.b(i)));
			}
		}
	}

	/**
	 * One step of the package's way.
	 */
	public static class logistic {
		/**
		 * All three stay raw text; processTime is never parsed here.
		 */
		public String processTime;
		public String processAddress;
		public String packageStatus;

		public logistic(d json) throws c {
			if (json.i("processTime")) {
				processTime = json.h("processTime");
			}
			if (json.i("processAddress")) {
				processAddress = json.h("processAddress");
			}
			if (json.i("packageStatus")) {
				packageStatus = json.h("packageStatus");
			}
		}
	}
}
