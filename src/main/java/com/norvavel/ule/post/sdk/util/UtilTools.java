/*
 * Static helpers: density conversions rounded to the nearest pixel, the current time in a given
 * format, a countdown text, and mappings from limit and payment codes to texts and drawables.
 */
package com.norvavel.ule.post.sdk.util;

import android.content.Context;

import com.norvavel.ule.post.sdk.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Unit conversions, times, and the texts and pictures of payment ways. */
public class UtilTools {
	public static int dip2Px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dip at density 1.5 is 7.5,
		// which gives 8.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getCurrentTime(SimpleDateFormat format) {
		return format.format(new Date());
	}

	/** Time left, e.g. 93784000 ms gives "1天2小时3分4秒". */
	public static String returnTime(long ms) {
		long s = ms / 1000;
		// Days are not capped, and each smaller unit is the remainder left by the larger one.
		return s / 86400 + "天" + s % 86400 / 3600 + "小时" + s % 3600 / 60 + "分" + s % 60 + "秒";
	}

	/** The message for a quantity outside the product's limit: way 4 is a minimum, others a maximum. */
	public static String LimitWayString(String limitWay, String limitNum) {
		// Any other way, null included, gives the maximum text.
		return "4".equals(limitWay) ? "该商品最少购买" + limitNum + "件" : "该商品限购" + limitNum + "件";
	}

	/** The name of a payment way: 1 postal card, 2 quick pay, 4 at the post office, 6 ULE card. */
	public static String getPayMethodStr(String method) {
		// A null method throws from the string switch; unknown codes come back unchanged.
		switch (method) {
		case "1":
			return "邮储卡支付";
		case "2":
			return "快捷支付";
		case "4":
			return "邮局网点付款";
		case "6":
			return "邮乐卡支付";
		default:
			return method;
		}
	}

	public static int getPaymethodPic(String method) {
		switch (method) {
		case "1":
			return R.drawable.paymethod_post_com_norvavel_ule_android_lib;
		case "2":
			return R.drawable.paymethod_quick_com_norvavel_ule_android_lib;
		case "4":
			return R.drawable.paymethod_offline_com_norvavel_ule_android_lib;
		// Any other code, 6 included, gets the ULE card picture.
		default:
			return R.drawable.paymethod_ulecard_com_norvavel_ule_android_lib;
		}
	}
}
