/*
 * Static helpers that format the current or a shifted day with SimpleDateFormat in the default
 * locale and time zone, count the days between two date strings, test text for digits and show a
 * one-button message dialog.
 */
package com.welvotec.yztdplug.untils;

import android.app.AlertDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date, text and dialog helpers of the delivery plug-in. */
public class StaticFuncs {
	/** Now in the given format, e.g. "yyyyMMdd" gives 20240131. */
	public static String getDateTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The day days away from today (negative: before) in the given format. */
	public static String getNoToday(String format, int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat(format).format(day.getTime());
	}

	/** Whole days from the first date to the second, both in the given format; -1 if either is unreadable. */
	public static int getDayGapCount(String format, String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			long gap = f.parse(to).getTime() - f.parse(from).getTime();
			// Rounding rather than truncating absorbs a 23- or 25-hour day across a
			// daylight-saving change; two dates two days apart differ by 172800000 ms, giving 2,
			// and a later first date gives a negative count.
			return (int) Math.round(gap / 86400000.0);
		} catch (ParseException e) {
			return -1;
		}
	}

	public static boolean isDigitOnly(String text) {
		// Empty text fails too, because the pattern needs at least one ASCII digit.
		return text != null && text.matches("[0-9]+");
	}

	public static void MessageBox(Context context, String title, String msg) {
		// The null listener lets the single button just dismiss the dialog; the context must be
		// able to show a window, such as an activity.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
