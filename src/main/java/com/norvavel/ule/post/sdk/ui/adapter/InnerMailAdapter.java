/*
 * ArrayAdapter that lists inbox messages, with lazy paging and an expand or collapse toggle on
 * each row. When getItem reaches the row page.prenum places before the end, fatchNextPage first
 * drains any messages buffered by setData into the adapter. Only if nothing was buffered and no
 * load is pending does it set loading and ask the listener for the next page. The caller answers
 * through setData, which appends the messages and clears loading. Expanded state sits in the
 * adapter's stateMap, keyed by row position, so it survives view recycling; each row's itemCache
 * reads and toggles it.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.domain.UleMessage;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerMailAdapter extends ArrayAdapter<UleMessage> {

	/**
	 * Picks the notification icon for every row at once, independent of each message's own fields.
	 */
	public boolean isRead = false;
	/**
	 * Set when a next-page request is sent and cleared by setData, so only one request is
	 * outstanding at a time.
	 */
	private boolean loading = false;
	private onNextPagerListener nextpagelistener = null;
	private Page page;
	private List<UleMessage> _data = null;
	/**
	 * Maps Integer row position to a Boolean expanded flag; a missing key counts as collapsed.
	 */
	Map stateMap = new HashMap();

	public InnerMailAdapter(Context context, int resource, List<UleMessage> objects) {
		super(context, resource, objects);
	}

	/**
	 * Buffered data is installed first, so a page that was already delivered is shown rather than
	 * requested again.
	 */
	private void fatchNextPage() {
		if (installData())
			return;
		if (loading)
			return;
		if (nextpagelistener == null)
			return;
		loading = true;
		nextpagelistener.NextPage(page);
	}

	/**
	 * Moves messages from the front of _data into the adapter one at a time, which empties the
	 * caller's list; returns false when there was nothing to move.
	 */
	private boolean installData() {
		if (_data == null || _data.size() == 0)
			return false;
		while (_data.size() > 0) {
			super.add(_data.remove(0));
		}
		return true;
	}

	public Page getCurrentPage() {
		return page;
	}

	@Override
	public UleMessage getItem(int position) {
		// With 20 rows and prenum 5, the trigger row is 20 - 1 - 5 = 14; because getView calls
		// getItem, binding row 14 starts the next load.
		if (page != null && position == getCount() - 1 - page.prenum) {
			fatchNextPage();
		}
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.innermail_list_item_com_norvavel_ule_android_lib, null);
			convertView.setTag(new itemCache(this, convertView));
		}
		itemCache cache = (itemCache) convertView.getTag();
		// The position is stored before getData, so that isBooleanChagne reads this row's state.
		cache.setOldValue(position);
		UleMessage product = getItem(position);
		cache.getData(product);
		return convertView;
	}

	public void setData(List<UleMessage> data) {
		this._data = data;
		installData();
		// Cleared after installing, so the next trigger row may request another page.
		loading = false;
	}

	public void setOnNextPageListener(onNextPagerListener nextlistener, Page currentpage) {

		// Ignores the call when either argument is null and keeps the previous listener and page.
		if (nextlistener == null || currentpage == null)
			return;

		nextpagelistener = nextlistener;
		page = currentpage;
	}

	class itemCache extends BaseAdapterCache {
		UleMessage product;
		final InnerMailAdapter adapter;
		private TextView innermail_ordernum, innermail_wrapmsg, innermail_ordertime, innermail_fromstation;
		private ImageView innermail_nofityIcon, innermail_downIcon;
		private RotateAnimation mRotateAnimation;
		private View itemView;
		Integer position;

		public itemCache(InnerMailAdapter adapter, View view) {
			this.adapter = adapter;
			initView(view);
			this.itemView = view;
		}

		View.OnClickListener vonclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets msgStatus to "1" on the message currently bound to this row.
				product.msgStatus = "1";

				// Flips the stored flag for this position; the new value then drives the body's
				// visibility and a 300 ms arrow rotation.
				if (isBooleanChagne()) {
					adapter.stateMap.put(position, false);
				} else {
					adapter.stateMap.put(position, true);
				}
				changeText(isBooleanChagne());
				smallIconAnimation(isBooleanChagne(), 300);
			}
		};

		final void changeText(Boolean isChange) {
			if (isChange) {
				innermail_wrapmsg.setVisibility(View.VISIBLE);
			} else {
				innermail_wrapmsg.setVisibility(View.GONE);
			}

		}

		private void initView(View view) {
			innermail_ordernum = (TextView) view.findViewById(R.id.innermail_ordernum_com_norvavel_ule_android_lib);
			innermail_wrapmsg = (TextView) view.findViewById(R.id.innermail_wrapmsg_com_norvavel_ule_android_lib);
			innermail_ordertime = (TextView) view.findViewById(R.id.innermail_ordertime_com_norvavel_ule_android_lib);
			innermail_fromstation = (TextView) view.findViewById(R.id.innermail_fromstation_com_norvavel_ule_android_lib);
			innermail_nofityIcon = (ImageView) view.findViewById(R.id.innermail_notifyIcon_img_com_norvavel_ule_android_lib);
			innermail_downIcon = (ImageView) view.findViewById(R.id.innermail_downIcon_img_com_norvavel_ule_android_lib);
			view.setOnClickListener(vonclick);
		}

		/**
		 * True only when the key exists and maps to true; a missing key or an unset position gives
		 * false.
		 */
		final Boolean isBooleanChagne() {
			if (adapter.stateMap.containsKey(position) && (Boolean) adapter.stateMap.get(position) == true) {
				return true;
			} else
				return false;
		}

		final void smallIconAnimation(boolean isUnfold, int duration) {
			RotateAnimation mRotateAnimation;
			if (isUnfold) {
				// Rotates the icon about its centre from 0 to -180 degrees; setFillAfter keeps the
				// final angle once the animation ends.
				mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
				mRotateAnimation.setDuration(duration);
				mRotateAnimation.setFillAfter(true);
				innermail_downIcon.startAnimation(mRotateAnimation);
			} else {
				// The reverse rotation, from -180 back to 0.
				mRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
				mRotateAnimation.setDuration(duration);
				mRotateAnimation.setFillAfter(true);
				innermail_downIcon.startAnimation(mRotateAnimation);
			}
		}

		public void getData(UleMessage product) {
			this.product = product;

			innermail_ordernum.setText(product.msgSubject);
			innermail_wrapmsg.setText(product.msgContent);
			innermail_ordertime.setText(product.createTime);
			// A sender id of "0" shows one fixed label; any other value shows the generic label.
			if ("0".equals(product.sendUsrOnlyid)) {
				innermail_fromstation.setText("星海");
			} else {

				innermail_fromstation.setText("用户");
			}

			// The icon follows the adapter-wide isRead flag, not the message's msgStatus.
			if (adapter.isRead) {
				innermail_nofityIcon.setImageResource(R.drawable.innermail_unread_com_norvavel_ule_android_lib);
			} else
				innermail_nofityIcon.setImageResource(R.drawable.innermail_read_com_norvavel_ule_android_lib);

			changeText(isBooleanChagne());
			// A duration of 0 snaps a recycled row's arrow to the stored state without any visible
			// motion.
			smallIconAnimation(isBooleanChagne(), 0);
		}

		@Override
		public void setOldValue(int position) {
			this.position = position;
		}

	}

}
