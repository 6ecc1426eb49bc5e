/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns the view itself as the page key, isViewFromObject matches
 * by identity, and destroyItem removes the view again.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class IndexAdapter extends PagerAdapter {

	private List<View> mListView;

	public IndexAdapter(List<View> pageViews) {
		mListView = pageViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListView.get(position));
	}

	@Override
	public int getCount() {
		return mListView.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// A view still in the list reports its index; one no longer in it gives -1, which
		// ViewPager treats as POSITION_UNCHANGED.
		return mListView.indexOf(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListView.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
