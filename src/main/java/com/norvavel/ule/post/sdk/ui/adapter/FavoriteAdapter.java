/*
 * Shows favourite goods as list rows with an image, name, price and delete button, and loads
 * further pages on demand. Pages arrive through setData, which moves the items from the given list
 * into the adapter. When getItem reaches the row page.prenum rows before the end, it asks the
 * registered onNextPagerListener for the next page, and the loading flag blocks repeat requests
 * until setData delivers. Row taps and delete taps are reported through onFavoriteEvent with the
 * row position.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.domain.FavoriteItem;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase.ImageType;
import com.norvavel.ule.util.StringHelper;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter {

	public static interface onFavoriteEvent {
		void onFavoriteDeleteEvent(int pos);

		void onFavoriteOnclickEvent(int pos);
	}

	private Context mContext;
	/**
	 * The same list passed to the constructor; ArrayAdapter's add appends into it, so it grows as
	 * pages are installed.
	 */
	private List data;
	private boolean loading = false;
	/**
	 * Page delivered by setData and waiting to be added; installData drains it to empty.
	 */
	private List _data = null;
	private onNextPagerListener nextpagelistener = null;
	private Page page;

	public FavoriteAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		mContext = getContext();
		data = objects;
	}

	public Page getCurrentPage() {
		return page;
	}

	@SuppressWarnings("unchecked")
	public List getData() {
		if (data == null || data.size() <= 0)
			return null;

		return data;
	}

	/**
	 * Clears loading even when the list is null or empty, so an empty page still lets the next
	 * trigger request again.
	 */
	public void setData(List data) {
		_data = data;
		installData();
		loading = false;
	}

	

	private void fetchNextPage() {
		// Pending items are installed instead of fetching. A request goes out only when nothing is
		// pending, no request is in flight and a listener is set.
		if (!installData() && !loading) {
			if (nextpagelistener != null) {
				loading = true;
				nextpagelistener.NextPage(page);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean installData() {
		// Removes items from the caller's list as it adds them, so the list passed to setData is
		// empty afterwards; returns whether anything was added.
		if (_data == null || _data.size() == 0)
			return false;

		FavoriteItem item;
		while (_data.size() > 0) {
			item = (FavoriteItem) _data.remove(0);
			super.add(item);
		}

		return true;
	}

	/**
	 * With 20 rows and page.prenum 3, reading row 16 requests the next page; getView calls this
	 * method, so binding that row is enough to trigger it.
	 */
	@Override
	public FavoriteItem getItem(int position) {
		// load the next page once the row page.prenum before the end is reached
		if (position == getCount() - 1 - page.prenum)
			fetchNextPage();
		return (FavoriteItem) super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.famous_item_info_com_norvavel_ule_android_lib, null);
			// Attached once per inflated view, it reads the tag set on every bind below, so a
			// recycled row reports its current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFavoriteOnclickEvent((Integer) v.getTag());
					}
				}
			});
		}

		convertView.setTag(position);

		ImageViewEx iv_value_color = (ImageViewEx) convertView
				.findViewById(R.id.famous_item_info_iv_com_norvavel_ule_android_lib);

		TextView tv_value_name = (TextView) convertView
				.findViewById(R.id.famous_item_info_tv_title_com_norvavel_ule_android_lib);

		TextView tv_value_price = (TextView) convertView
				.findViewById(R.id.famous_item_info_tv_price_com_norvavel_ule_android_lib);

		TextView tv_value_market = (TextView) convertView
				.findViewById(R.id.famous_item_info_tv_market_com_norvavel_ule_android_lib);

		ImageView iv_delete = (ImageView) convertView
				.findViewById(R.id.famous_item_delete_com_norvavel_ule_android_lib);

		iv_delete.setTag(position);
		// Re-attached on every bind, with the current position in the tag.
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFavoriteDeleteEvent((Integer) v.getTag());
				}
			}
		});

		FavoriteItem mgoods = getItem(position);

		iv_value_color.SetRemoteImgUrl(mgoods.imgUrl, ImageType.O);
		tv_value_name.setText(mgoods.itemName);

		tv_value_price.setText(getContext().getString(
				R.string.RMB_character_com_norvavel_ule_android_lib)
				+ StringHelper.priceformat.format(Double.valueOf(mgoods.salPrice)));

		// In this adapter the market price view is always hidden and the delete button always
		// shown.
		tv_value_market.setVisibility(View.INVISIBLE);
		iv_delete.setVisibility(View.VISIBLE);

		return convertView;
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		// Null arguments are ignored, and any earlier listener and page are kept.
		if (listener == null || page == null)
			return;

		nextpagelistener = listener;
		this.page = page;
	}

	onFavoriteEvent listener;

	public void setOnFavoriteEvent(onFavoriteEvent event) {
		this.listener = event;
	}
}
