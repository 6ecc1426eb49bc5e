/*
 * A ViewPager that shows picture URLs through a new IndexPagerAdapter built for each data set.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.norvavel.ule.post.sdk.ui.adapter.IndexPagerAdapter;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;

import java.util.ArrayList;

/** The product's pictures, one page each, swiped sideways. */
public class ImageFlipperForBigPic extends ViewPager {
	public ImageFlipperForBigPic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows these picture URLs instead of the ones before. */
	public void updateData(imagataskbase.ImageType type, ArrayList urls) {
		// A new adapter each time replaces the old pages instead of adding to them.
		IndexPagerAdapter adapter = new IndexPagerAdapter(getContext(), true);
		adapter.setImageType(type);
		adapter.addDatas(urls);
		setAdapter(adapter);
	}

	public void moveto(int position) {
		// ViewPager clamps a position outside the adapter's range to the nearest valid page.
		setCurrentItem(position);
	}
}
