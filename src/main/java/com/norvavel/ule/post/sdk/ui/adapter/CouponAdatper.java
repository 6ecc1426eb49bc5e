/*
 * Binds CouponInfo records to list rows that show the amount, code, validity dates and an optional
 * description, and tints each row by its amount. The colour state lives in the adapter: colorMap
 * maps amounts to colour codes and currentColor tracks the last code handed out. Colours therefore
 * depend on the order in which rows are first bound, and they persist across getView calls.
 * setIsPay supplies the pay flag and coupon state used for every row, and setOnPayRightNowEvent
 * registers the callback fired when a row's use button is tapped. getView resolves a colour code
 * and hands it to loadBackgroudInfo, which paints the row.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.domain.CouponInfo;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.util.DrawTools;
import com.norvavel.ule.post.sdk.util.DrawTools.SawTooch;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;

import java.util.HashMap;
import java.util.List;

public class CouponAdatper extends ArrayAdapter {

	private Context mContext;
	private boolean isPay;
	private int couponState;
	/**
	 * Seeded with the string keys "5.0", "10.0" and "20.0", and looked up with the coupon's amount
	 * in getView. Only an amount equal to one of those keys gets the fixed yellow, red or blue;
	 * every other amount is added on first sight.
	 */
	private HashMap colorMap = new HashMap();
	/**
	 * Colour codes 0 to 10 are the switch cases in loadBackgroudInfo; PURPLE through GREEN is the
	 * contiguous range handed out to newly seen amounts.
	 */
	private static final int YELLOW = 0;
	private static final int RED = 1;
	private static final int BLUE = 2;
	private static final int PURPLE = 3;
	private static final int DEEPYELLOW = 4;
	private static final int DEEPRED = 5;
	private static final int DEEPGREEN = 6;
	private static final int DEEPBLUE = 7;
	private static final int DEEPGRAY = 8;
	private static final int GREEN = 9;
	private static final int GRAY = 10;
	/**
	 * Last colour code assigned to a new amount; getView increments it before use.
	 */
	private int currentColor = BLUE;

	/**
	 * Callback for the row's use button; it receives the adapter position stored in the button's
	 * tag at bind time.
	 */
	public interface onPayRightNowEvent {

		abstract void onPayRightNowEventLiseter(int pos);
	}

	@SuppressWarnings("unchecked")
	public CouponAdatper(Context context, int textViewResourceId, List data) {
		super(context, textViewResourceId, data);
		colorMap.put("5.0", YELLOW);
		colorMap.put("10.0", RED);
		colorMap.put("20.0", BLUE);
		// colorMap now holds three entries, so currentColor becomes 2 (BLUE), and after the
		// increment in getView the first unseen amount gets 3 (PURPLE).
		currentColor = colorMap.size() - 1;
		mContext = getContext();
	}

	/**
	 * Draws sawtooth edge bitmaps into both side images, sized from 125 dp through
	 * UtilTools.dip2Px. It then paints the info panel and both edges with the one colour resource
	 * matching bg, so the three pieces share a colour. Each code from YELLOW to GRAY has a case;
	 * any other bg leaves the backgrounds as they were, which on a recycled row means the previous
	 * row's colour.
	 */
	private void loadBackgroudInfo(int bg, LinearLayout info,
			ImageView iv_left, ImageView iv_right) {
		iv_left.setImageBitmap(DrawTools.getSawToochPic(mContext,
				SawTooch.WhiteLeft, UtilTools.dip2Px(mContext, 125)));
		iv_right.setImageBitmap(DrawTools.getSawToochPic(mContext,
				SawTooch.WhiteRight, UtilTools.dip2Px(mContext, 125)));
		switch (bg) {
		case RED:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_red_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_red_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_red_com_norvavel_ule_android_lib));
			break;
		case YELLOW:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_yellow_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_yellow_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_yellow_com_norvavel_ule_android_lib));
			break;
		case BLUE:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_blue_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_blue_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_blue_com_norvavel_ule_android_lib));
			break;

		case PURPLE:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_purple_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_purple_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_purple_com_norvavel_ule_android_lib));
			break;
		case DEEPYELLOW:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepYellow_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepYellow_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepYellow_com_norvavel_ule_android_lib));
			break;
		case DEEPRED:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepRed_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepRed_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepRed_com_norvavel_ule_android_lib));
			break;
		case DEEPGREEN:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGreen_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGreen_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGreen_com_norvavel_ule_android_lib));
			break;

		case DEEPBLUE:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepBlue_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepBlue_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepBlue_com_norvavel_ule_android_lib));
			break;
		case DEEPGRAY:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGray_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGray_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_deepGray_com_norvavel_ule_android_lib));
			break;
		case GREEN:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_green_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_green_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_green_com_norvavel_ule_android_lib));
			break;

		case GRAY:
			info.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_gray_com_norvavel_ule_android_lib));
			iv_right.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_gray_com_norvavel_ule_android_lib));
			iv_left.setBackgroundColor(mContext.getResources().getColor(
					R.color.coupon_gray_com_norvavel_ule_android_lib));
			break;

		}
	}

	/**
	 * A row is inflated only when no recycled view is passed in, so every field below must be set
	 * on every call to overwrite the previous coupon's values.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coupon_listitem_item_com_norvavel_ule_android_lib,
					null);
		}
		CouponInfo data = (CouponInfo) getItem(position);

		TextView tv_money = (TextView) convertView
				.findViewById(R.id.couponItem_money_tv_com_norvavel_ule_android_lib);
		TextView tv_des = (TextView) convertView
				.findViewById(R.id.couponItem_des_com_norvavel_ule_android_lib);
		TextView tv_number = (TextView) convertView
				.findViewById(R.id.couponItem_number_tv_com_norvavel_ule_android_lib);
		TextView tv_startTime = (TextView) convertView
				.findViewById(R.id.couponItem_startTime_tv_com_norvavel_ule_android_lib);
		TextView tv_endTime = (TextView) convertView
				.findViewById(R.id.couponItem_endTime_tv_com_norvavel_ule_android_lib);
		TextView tv_useNow = (TextView) convertView
				.findViewById(R.id.couponItem_Use_tv_com_norvavel_ule_android_lib);

		LinearLayout lly_info = (LinearLayout) convertView
				.findViewById(R.id.couponItem_info_lly_com_norvavel_ule_android_lib);
		ImageView iv_left = (ImageView) convertView
				.findViewById(R.id.couponItem_left_IMG_com_norvavel_ule_android_lib);
		ImageView iv_right = (ImageView) convertView
				.findViewById(R.id.couponItem_right_IMG_com_norvavel_ule_android_lib);
		ImageView iv_expireTime = (ImageView) convertView
				.findViewById(R.id.couponItem_expireTime_img_com_norvavel_ule_android_lib);

		// An empty description hides the text view entirely, so it takes no space in the row.
		if (data.couponDesc.equals("")) {
			tv_des.setVisibility(View.GONE);
		} else {

			tv_des.setText(data.couponDesc);
			tv_des.setVisibility(View.VISIBLE);
		}

		tv_money.setText(StringHelper.priceformat.format(Double.valueOf(data.amount)));
		// Only the part before the first space is shown, e.g. "A B" yields "A"; a value with no
		// space is shown whole.
		String startTime = data.activeDate.split(" ")[0];
		String endTime = data.expiredDate.split(" ")[0];

		tv_startTime.setText(startTime);
		tv_endTime.setText(endTime);
		tv_number.setText(data.code);

		if (isPay) {
			// The position is stored in the tag and read back at click time, so the listener
			// reports the row the button currently belongs to after recycling. A tap with no
			// listener registered does nothing.
			tv_useNow.setTag(position);
			tv_useNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						Integer pos = (Integer) v.getTag();
						listener.onPayRightNowEventLiseter(pos);
					}
				}
			});
			tv_useNow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			tv_useNow.setVisibility(View.INVISIBLE);
		}

		// State 0 hides the badge. State 1 shows the used icon and also hides the use button even
		// when isPay is true, because this runs after the isPay branch. Any other state changes
		// neither view.
		if (couponState == 0)
			iv_expireTime.setVisibility(View.GONE);
		else if (couponState == 1) {
			iv_expireTime.setVisibility(View.VISIBLE);
			iv_expireTime
					.setImageResource(R.drawable.coupon_used_icon_com_norvavel_ule_android_lib);
			tv_useNow.setVisibility(View.INVISIBLE);
		}

		// Coupons of the same amount share a colour; new amounts cycle
		// through PURPLE..GREEN, any other state is shown in gray.
		int bg = 10;
		// Trace with the seeded map: a first "50.0" row moves currentColor from 2 to 3 (PURPLE)
		// and stores 3; a later "50.0" row reads 3 back. After GREEN (9) is handed out, the next
		// new amount pushes currentColor to 10, which resets to PURPLE, so later amounts share
		// colours with earlier ones.
		if (couponState == 0) {
			if (colorMap.containsKey(data.amount)) {
				bg = (Integer) colorMap.get(data.amount);
			} else {
				currentColor++;
				if (currentColor > GREEN) {
					currentColor = PURPLE;
					colorMap.put(data.amount, PURPLE);
					bg = PURPLE;
				} else {
					bg = currentColor;
					colorMap.put(data.amount, currentColor);
				}
			}
		}
		// Non-zero states skip the block above and keep bg at 10, which is GRAY.
		loadBackgroudInfo(bg, lly_info, iv_left, iv_right);

		return convertView;
	}

	/**
	 * Null until setOnPayRightNowEvent is called; it is read only when the button is clicked, so
	 * it can be set after rows are bound.
	 */
	onPayRightNowEvent listener;

	public void setOnPayRightNowEvent(onPayRightNowEvent listener) {
		this.listener = listener;
	}

	/**
	 * Both values apply to every row at its next bind, so rows already on screen show them only
	 * after the list is refreshed, e.g. with notifyDataSetChanged.
	 */
	public void setIsPay(boolean isPay, int couponState) {
		this.isPay = isPay;
		this.couponState = couponState;
	}
}
