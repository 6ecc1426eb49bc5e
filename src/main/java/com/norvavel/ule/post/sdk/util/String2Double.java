/*
 * Parses both texts as BigDecimal, so the arithmetic is exact (0.1 plus 0.2 gives 0.3) and rounds
 * to double only once at the end; null or non-numeric text throws.
 */
package com.norvavel.ule.post.sdk.util;

import java.math.BigDecimal;

/** Exact sums, differences and products of prices given as text. */
public class String2Double {
	public static double sum(String a, String b) {
		return new BigDecimal(a).add(new BigDecimal(b)).doubleValue();
	}

	public static double sub(String a, String b) {
		return new BigDecimal(a).subtract(new BigDecimal(b)).doubleValue();
	}

	public static double mul(String a, String b) {
		return new BigDecimal(a).multiply(new BigDecimal(b)).doubleValue();
	}
}
