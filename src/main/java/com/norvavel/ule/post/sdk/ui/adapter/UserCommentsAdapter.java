/*
 * Shows user comments with paging: rows are filled from Comment items, and reaching a set distance
 * from the end asks a listener for the next page. Pages handed to setData are moved into the
 * adapter. A loading flag, set when a request is sent and cleared by setData, keeps only one
 * request outstanding.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.common.domain.Comment;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class UserCommentsAdapter extends ArrayAdapter<Comment> {
	private Context context;
	int pageIndex = 1;
	private int resourceXML;
	private Context viewContext;
	private onNextPagerListener nextPageListener = null;
	private Page page;
	private boolean loading = false;

	/**
	 * Buffer for a delivered page; installData empties it into the adapter.
	 */
	private List data = null;

	public void setData(List data) {
		this.data = data;
		installData();

		loading = false;
	}

	public UserCommentsAdapter(Context context,
			List objects, int resourceXML) {
		super(context, 0, objects);
		this.resourceXML = resourceXML;
		this.context = context;
		this.viewContext = context;
	}

	/**
	 * A null listener or page leaves earlier values unchanged. getItem reads page.prenum, so this
	 * must be called with a page before the list asks for items.
	 */
	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		if (listener == null || page == null)
			return;
		this.nextPageListener = listener;
		this.page = page;
	}

	private void fatchNextPage() {
		// Buffered data is installed first; a request is sent only when the buffer was empty, no
		// request is pending and a listener exists.
		if (!installData() && !this.loading && this.nextPageListener != null) {
			loading = true;
			nextPageListener.NextPage(this.page);
			Toast.makeText(this.getContext(), "数据加载中....", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean installData() {

		if (data == null || data.size() == 0)
			return false;

		// Removing from the front keeps page order and leaves the buffer empty.
		while (data.size() > 0) {
			super.add((Comment) data.remove(0));
		}

		return true;
	}

	@Override
	public Comment getItem(int position) {

		// Fires prenum rows before the end, e.g. 20 items and prenum 5 fetch at position 14.
		if (position == this.getCount() - 1 - page.prenum) {
			fatchNextPage();
		}

		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		System.out.println(position);

		Comment comment = this.getItem(position);

		// Averages the three ratings on a halved scale and rounds up: 5, 4 and 4 give 26/3 = 8,
		// then 8/2 + 0 = 4 stars; 3, 3 and 4 give 6, then 3. Non-numeric fields throw
		// NumberFormatException.
		int qualityFloat = (Integer.parseInt(comment.productQuality)
				+ Integer.parseInt(comment.serviceQuality) + Integer
				.parseInt(comment.logisticsSpeed)) * 2 / 3;
		int quality = qualityFloat / 2 + qualityFloat % 2;

		if (convertView == null) {
			// The adapter's context must be an Activity for this cast.
			LayoutInflater layoutInflater = ((Activity) this.getContext())
					.getLayoutInflater();
			convertView = layoutInflater.inflate(resourceXML, null);
		}
		convertView.setTag(comment);

		TextView textView = (TextView) convertView
				.findViewById(R.id.user_comments_list_item_name_com_norvavel_ule_android_lib);
		textView.setText("by " + comment.usrName);
		String createTime = comment.createTime;
		textView = (TextView) convertView
				.findViewById(R.id.user_comments_list_item_time_com_norvavel_ule_android_lib);
		// Keeps the text before the first space; a value without a space makes substring(-1)
		// throw.
		textView.setText(createTime.replace(
				createTime.substring(createTime.indexOf(" ")), ""));
		textView = (TextView) convertView
				.findViewById(R.id.user_comments_list_item_info_com_norvavel_ule_android_lib);
		textView.setText(comment.commentContent);
		final RatingBar ratingBar = (RatingBar) convertView
				.findViewById(R.id.user_comments_list_item_ratingBar_com_norvavel_ule_android_lib);
		ratingBar.setRating(quality);

		return convertView;
	}

	public class MyClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int i) {
			dialog.dismiss();
		}
	}
}
