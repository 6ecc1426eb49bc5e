/*
 * Renders each Address item as a list row showing the name, the phone, the province, city and area
 * on one line, and the detailed address. getView reuses a recycled row when one is given and
 * otherwise inflates the item layout. It then fills the four texts and sets their colors and the
 * marker icon from the primary-address flag.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter {

	// 上下文
	private Context mContext;

	// 适配器构造
	public AddressAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		// Read back from getContext() after super, so it is the context the adapter was built
		// with; it is used for inflating rows and resolving colors.
		mContext = getContext();
	}

	/**
	 * 重写getview适配器
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = LayoutInflater.from(mContext).inflate(
					R.layout.addresss_item_com_norvavel_ule_android_lib, null);
		else
			view = convertView;

		// The list must hold only Address objects, since any other item throws ClassCastException
		// here.
		Address address = (Address) getItem(position);
		// 控件名字，手机号，地址一二级地址，详细地址
		TextView txt1 = (TextView) view
				.findViewById(R.id.address_itemName_tv_com_norvavel_ule_android_lib);
		TextView txt2 = (TextView) view
				.findViewById(R.id.address_itemPhone_tv_com_norvavel_ule_android_lib);
		TextView txt3 = (TextView) view
				.findViewById(R.id.address_itemAddress_tv_com_norvavel_ule_android_lib);
		TextView txt4 = (TextView) view
				.findViewById(R.id.address_itemAddressDetail_tv_com_norvavel_ule_android_lib);

		ImageView img = (ImageView) view
				.findViewById(R.id.address_redConfirm_img_com_norvavel_ule_android_lib);

		txt1.setText(address.userName);
		txt2.setText(address.phoneNumber);
		// The three parts are joined with no separator, and a null part appears as the text
		// "null".
		txt3.setText(address.provinceName + address.cityName
				+ address.areaName);
		txt4.setText(address.userAddress);
		// 若为首选地址，控件字体为红色，出现图标
		if ("1".equals(address.ismyprimaryaddress)) {
			// Each branch sets the icon and all four colors because a recycled row may still show
			// the previous item's state.
			img.setVisibility(View.VISIBLE);

			txt1.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
			txt2.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
			txt3.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
			txt4.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));

		} else {
			// 若为非首选地址，控件字体为黑色或灰色，图标不出现
			img.setVisibility(View.INVISIBLE);

			txt1.setTextColor(mContext.getResources().getColor(
					R.color.black_com_norvavel_ule_android_lib));
			txt2.setTextColor(mContext.getResources().getColor(
					R.color.black_com_norvavel_ule_android_lib));
			txt3.setTextColor(mContext.getResources().getColor(
					R.color.address_grey_com_norvavel_ule_android_lib));
			txt4.setTextColor(mContext.getResources().getColor(
					R.color.address_grey_com_norvavel_ule_android_lib));
		}

		return view;
	}
}
