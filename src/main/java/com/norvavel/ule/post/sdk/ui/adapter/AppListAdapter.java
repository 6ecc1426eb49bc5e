package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norvavel.ule.post.sdk.packageinfo.PrdListItem;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

/**
 * Lists PrdListItem rows. Each row's button reports its item to the listener set through
 * setOnAppListenEvent.
 */
public class AppListAdapter extends ArrayAdapter {

	/**
	 * 构造数组适配器
	 */
	public AppListAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * app数组适配器，设置监听器成员变量
	 */
	AppListAdapter$onAppListenEvent listener;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AppListAdapter$AppCache cache = null;
		// A holder is made only for a newly inflated row and kept in its tag, so a recycled row
		// reuses its looked-up views.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.personal_list_item_com_norvavel_ule_android_lib, null);

			cache = new AppListAdapter$AppCache(this,view);
			view.setTag(cache);
		} else {
			view = convertView;
			cache = (AppListAdapter$AppCache) convertView.getTag();
		}

		// 更新
		cache.setOldValue(position);
		// The row is rebound on every call; the recorded position is not checked first.
		cache.setUpdate((PrdListItem) getItem(position));
		return view;
	}

	/**
	 * 设置监听器
	 * @param listenevent
	 */
	public void setOnAppListenEvent(AppListAdapter$onAppListenEvent listenevent) {
		// With a null listener, button presses do nothing.
		this.listener = listenevent;
	}
}
