/*
 * Feeds a ViewPager with one square image page for each URL string in a list. addData and addDatas
 * append URLs and notify the pager. instantiateItem builds a LinearLayout wrapping an ImageViewEx
 * the first time a position is shown and caches it by position. On every instantiation it shows a
 * loading drawable and then requests the remote image for that position's URL. destroyItem only
 * detaches the page, so the cached layout is re-added when its position returns; release and reset
 * drop both the URL list and the cache, and image clicks go to an optional listener with the page
 * index and total.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.UleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexPagerAdapter extends PagerAdapter {
	/**
	 * Id given to each page's image so that a cached layout can find its image again through
	 * findViewById; the same value is also passed to setReset.
	 */
	public static final int IMAGE_VIEW_EX_ID = 1;

	private Context _context;

	private List _datas = new ArrayList();

	private imagataskbase.ImageType imageType = imagataskbase.ImageType.O;

	/**
	 * Page layouts keyed by Integer position; entries survive destroyItem and are dropped only by
	 * release or reset.
	 */
	private Map childs = new HashMap();

	private boolean _scale = false;

	OnChildClickLinstener listener;

	public IndexPagerAdapter(Context context) {
		_context = context;
		_scale = false;
	}

	public IndexPagerAdapter(Context context, boolean scale) {
		_context = context;
		_scale = scale;
	}

	public void addData(String data) {
		_datas.add(data);
		notifyDataSetChanged();
	}

	public void addDatas(List datas) {
		_datas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Detaches the page but leaves it in the cache, so instantiateItem reuses this exact layout
	 * for the position.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		UleLog.debug("IndexPagerAdapter", "destroyItem position: " + position);
		container.removeView((LinearLayout) object);
	}

	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * Returns null for a position never instantiated, or after release or reset.
	 */
	public LinearLayout getChild(int position) {
		return (LinearLayout) childs.get(position);
	}

	public int getCount() {
		return _datas.size();
	}

	public Object instantiateItem(ViewGroup container, final int position) {

		UleLog.debug("IndexPagerAdapter", "instantiateItem position: " + position);
		ImageViewEx iv = null;
		LinearLayout ll = (LinearLayout) childs.get(position);

		if (ll == null) {
			ll = new LinearLayout(_context);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			ll.setGravity(Gravity.CENTER);

			iv = new ImageViewEx(_context);
			iv.setReset(IMAGE_VIEW_EX_ID);
			iv.setAdjustViewBounds(true);
			iv.setImageAnimation(0);

			if (_scale) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			// Width and height both take the display width, so the image is square, e.g. 1080 by
			// 1080 on a display 1080 pixels wide.
			params.width = UtilTools.getDisplayWidth(_context);
			params.height = UtilTools.getDisplayWidth(_context);

			iv.setLayoutParams(params);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// position is captured when the layout is first built, and the layout is
						// cached under that position, so the reported index matches the page.
						listener.onChildClick(v, position, getCount());

					}

				}
			});

			iv.setId(IMAGE_VIEW_EX_ID);

			ll.addView(iv);

			childs.put(position, ll);

		} else {
			iv = (ImageViewEx) ll.findViewById(IMAGE_VIEW_EX_ID);
		}

		// The placeholder is set on every instantiation, cached or not, until the remote image
		// replaces it.
		iv.setImageResource(R.drawable.bigpic_item_loadingicon_com_norvavel_ule_android_lib);

		// Each data entry is cast to String; addDatas takes a raw List, so a non-String element
		// throws ClassCastException here.
		iv.SetRemoteImgUrl((String) _datas.get(position), imageType, 0);

		container.addView(ll);
		return ll;
	}

	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by the LinearLayout that instantiateItem returns.
		return view == object;
	}

	public void release() {

		_datas.clear();
		childs.clear();
	}

	public void reset(ViewGroup container) {

		// Also empties the container, which release leaves untouched.
		container.removeAllViews();

		_datas.clear();
		childs.clear();

	}

	public void setImageType(imagataskbase.ImageType imageType) {
		this.imageType = imageType;
	}

	public void setOnChildClickLinstener(OnChildClickLinstener linstener) {

		this.listener = linstener;
	}

	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	public interface OnChildClickLinstener {
		public void onChildClick(View view, int clickindex, int total);
	}
}
