/*
 * Renders each Area item as a row showing only its area name and reuses recycled rows. It also
 * holds a city name that callers write and read through setCity and getCity.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.domain.Area;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class AreaAdapter extends ArrayAdapter {

	private Context mConext;

	// 城市名称
	private String mCity;

	public AreaAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		mConext = getContext();
	}

	// 适配器样式
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is, and only its text is replaced.
		View view;
		// 若listview第一次赋值，自定义listview样式
		if (convertView == null)
			view = LayoutInflater.from(mConext).inflate(
					R.layout.addressarea_item_com_norvavel_ule_android_lib, null);
		else
			view = convertView;

		// The list must hold only Area objects, since any other type throws ClassCastException
		// here.
		Area selectedArea = (Area) this.getItem(position);

		TextView areaName = (TextView) view
				.findViewById(R.id.addressArea_info_TV_com_norvavel_ule_android_lib);
		areaName.setText(selectedArea.areaName);
		return view;
	}

	/**
	 * 获取城市名
	 * 
	 * @return mCity城市名称
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * 设置城市名
	 * 
	 * @param city 城市名称
	 */
	public void setCity(String city) {
		mCity = city;
	}
}
