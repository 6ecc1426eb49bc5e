/*
 * One shared DecimalFormat that always writes two decimals, e.g. 3.5 as 3.50.
 */
package com.norvavel.ule.util;

import java.text.DecimalFormat;

/**
 * Text helpers of the shopping screens: priceformat writes an amount with two decimals.
 */
public class StringHelper {
    public static final DecimalFormat priceformat = new DecimalFormat("0.00");
}
