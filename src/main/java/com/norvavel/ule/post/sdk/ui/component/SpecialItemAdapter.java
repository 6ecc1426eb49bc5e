/*
 * Binds products into rows inflated from a shared layout, with its delete control hidden, and
 * drives paging from getItem. getView calls getItem for every bound row, so binding the row prenum
 * places before the last sets loading and asks the listener for the next page. setData appends
 * that page and clears loading, which allows the next request. Paging stays off until
 * setOnNextPageListener supplies both a listener and a Page.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.domain.Product;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;

import java.util.List;

/**
 * The product grid of a zone or a special topic: picture, name, price and market price. When a
 * row prenum rows before the end is shown, the listener is asked for the next page.
 */
public class SpecialItemAdapter extends ArrayAdapter<Product> {
	private onNextPagerListener nextPageListener;
	private Page page;
	private boolean loading;

	public SpecialItemAdapter(Context context, int resource, List<Product> products) {
		super(context, resource, products);
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		nextPageListener = listener;
		this.page = page;
	}

	/** Adds the next page's products. */
	public void setData(List<Product> products) {
		addAll(products);
		loading = false;
	}

	@Override
	public Product getItem(int position) {
		// Example: with 20 products and prenum 5 the request fires at position 14; loading stays
		// true until setData, so rebinding that row does not ask twice.
		if (page != null && nextPageListener != null && !loading && position == getCount() - 1 - page.prenum) {
			loading = true;
			nextPageListener.NextPage(page);
		}
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.famous_item_info_com_norvavel_ule_android_lib, parent, false);
			// Done only on inflation; recycled rows already have the control hidden.
			convertView.findViewById(R.id.famous_item_delete_com_norvavel_ule_android_lib).setVisibility(View.GONE);
		}
		Product p = getItem(position);
		String rmb = getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		((ImageViewEx) convertView.findViewById(R.id.famous_item_info_iv_com_norvavel_ule_android_lib))
				.SetRemoteImgUrl(p.imgUrl == null ? "" : p.imgUrl, imagataskbase.ImageType.L);
		((TextView) convertView.findViewById(R.id.famous_item_info_tv_title_com_norvavel_ule_android_lib)).setText(p.listName);
		((TextView) convertView.findViewById(R.id.famous_item_info_tv_price_com_norvavel_ule_android_lib)).setText(rmb + p.salePrice);
		((TextView) convertView.findViewById(R.id.famous_item_info_tv_market_com_norvavel_ule_android_lib)).setText(rmb + p.marcketPrice);
		return convertView;
	}
}
