/*
 * Locale.US keeps the decimal point a dot whatever the device locale is.
 */
package com.veltelio.android.util;

import java.util.Locale;

/** Money as shown by the plug-in: two decimals, 12.5 gives "12.50". */
public class FormatUtil {
	public static String formatPrice(Double price) {
		return String.format(Locale.US, "%.2f", price);
	}
}
