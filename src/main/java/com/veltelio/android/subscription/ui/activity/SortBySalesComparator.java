/*
 * Compares the saleRank strings as longs. A value that does not parse maps to Long.MAX_VALUE, so
 * ranks "3", "1" and "x" sort as 1, 3, x.
 */
package com.veltelio.android.subscription.ui.activity;

import java.util.Comparator;
import java.util.Map;

/** Orders presses by sales rank (saleRank), rank 1 first; a missing rank goes last. */
public class SortBySalesComparator implements Comparator<Object> {
	public SortBySalesComparator(FirstActivity screen) {
	}

	public int compare(Object a, Object b) {
		return Long.compare(rank(a), rank(b));
	}

	private static long rank(Object press) {
		try {
			return Long.parseLong((String) ((Map) press).get("saleRank"));
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}
}
