/*
 * Measures the list with an AT_MOST height so large that ListView measures every row, so its
 * height is the sum of all rows and the enclosing scroll view does the scrolling.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list as tall as all its rows, for use inside a scroll view. */
public class ScrollInListView extends ListView {
	public ScrollInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the bits a MeasureSpec has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
