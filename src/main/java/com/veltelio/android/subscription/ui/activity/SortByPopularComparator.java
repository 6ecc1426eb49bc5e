/*
 * Compares the hotRank strings as longs. A value that does not parse maps to Long.MAX_VALUE, so
 * ranks "3", "1" and "x" sort as 1, 3, x.
 */
package com.veltelio.android.subscription.ui.activity;

import java.util.Comparator;
import java.util.Map;

/** Orders presses by popularity rank (hotRank), rank 1 first; a missing rank goes last. */
public class SortByPopularComparator implements Comparator<Object> {
	public SortByPopularComparator(FirstActivity screen) {
	}

	public int compare(Object a, Object b) {
		return Long.compare(rank(a), rank(b));
	}

	private static long rank(Object press) {
		try {
			return Long.parseLong((String) ((Map) press).get("hotRank"));
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}
}
