/*
 * Formats a Date with a DateStyle pattern in the Chinese locale and the default time zone.
 */
package com.peldelia.emp.client.uitl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as text. */
public class DateUtil {
    public static String DateToString(Date date, DateStyle style) {
        // A new formatter is made on each call, since SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat(style.getValue(), Locale.CHINA).format(date);
    }
}
