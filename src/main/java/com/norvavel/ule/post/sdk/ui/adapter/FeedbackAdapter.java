/*
 * Displays user comments with a name, date, text and star rating, and fetches further pages on
 * demand. setData moves a page into the adapter and clears the loading flag. getItem requests the
 * next page through onNextPagerListener when the row page.prenum rows before the end is read.
 * Paging is off until setOnNextPageListener supplies both a listener and a page.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvavel.ule.common.domain.Comment;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class FeedbackAdapter extends ArrayAdapter {

	private Context mContext;
	private Page page;
	private onNextPagerListener nextpagelistener = null;
	private List _data = null;
	private boolean loading = false;

	public FeedbackAdapter(Context context, int textViewResourceId, List data) {
		super(context, textViewResourceId, data);
		mContext = getContext();
	}

	public void setData(List data) {
		_data = data;
		installData();
		// Reset after the install so the next trigger can fetch again, even when the delivered
		// page is empty.
		loading = false;
	}

	private void fatchNextPage() {
		// A request is sent only when no items are pending, none is in flight and a listener
		// exists.
		if (!installData() && !loading) {
			if (nextpagelistener != null) {
				loading = true;
				nextpagelistener.NextPage(page);
			}
		}
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		if (listener == null || page == null)
			return;

		nextpagelistener = listener;
		this.page = page;
	}

	@SuppressWarnings("unchecked")
	private boolean installData() {
		// Drains the caller's list into the adapter and reports whether any items were added.
		if (_data == null || _data.size() == 0)
			return false;

		Comment item;
		while (_data.size() > 0) {
			item = (Comment) _data.remove(0);
			super.add(item);
		}

		return true;
	}

	@Override
	public Comment getItem(int position) {
		// The null check lets the adapter run without paging. For example, with 30 rows and prenum
		// 5, reading row 24 fetches the next page.
		if (page != null && position == getCount() - 1 - page.prenum)
			fatchNextPage();

		Comment item = (Comment) super.getItem(position);
		return item;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.vi_comments_item_com_norvavel_ule_android_lib, null);
		}

		TextView nameTv =

		(TextView) convertView
				.findViewById(R.id.user_comments_list_item_name_com_norvavel_ule_android_lib);
		TextView dateTv = (TextView) convertView
				.findViewById(R.id.user_comments_list_item_time_com_norvavel_ule_android_lib);
		TextView commentTv = (TextView) convertView
				.findViewById(R.id.user_comments_list_item_info_com_norvavel_ule_android_lib);

		RatingBar ratingBar = (RatingBar) convertView
				.findViewById(R.id.ratingBar1_com_norvavel_ule_android_lib);

		Comment item = getItem(position);

		nameTv.setText(item.usrName);
		commentTv.setText(item.commentContent);

		String day = item.createTime;
		// Keeps only the text before the first space, e.g. "A B" shows as "A".
		dateTv.setText(day.replace(day.substring(day.indexOf(" ")), ""));

		// average of the three scores, halved and rounded up for the rating bar
		int pqa = (Integer.parseInt(item.productQuality)
				+ Integer.parseInt(item.serviceQuality) + Integer
					.parseInt(item.logisticsSpeed)) * 2 / 3;

		// Trace: scores 5, 5 and 4 give 14 * 2 / 3 = 9, so 4.5 + 0.5 = 5 stars; scores 5, 4 and 4
		// give 26 / 3 = 8, so 4.0 + 0 = 4 stars. A non-numeric score makes parseInt throw
		// NumberFormatException.
		float packageFloat = (float) pqa / 2;
		int packageScore = (int) (packageFloat + (float) pqa % 2 * 0.5f);
		ratingBar.setRating(packageScore);

		return convertView;
	}
}
