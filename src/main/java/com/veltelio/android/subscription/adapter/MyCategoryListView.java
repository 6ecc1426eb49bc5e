/*
 * Gives a ListView an elastic overscroll. When the list is dragged past its first or last row,
 * onTouchEvent shifts the whole view by half the drag distance with scrollTo. On release it posts
 * run, which steps the offset back to zero with growing speed. The touch handler and run share
 * startY, scrollOffset, scrollSpeed and scrollUp, and a startY of 0 means no drag is being
 * tracked.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyCategoryListView extends ListView implements Runnable {

	// 滑动的起始Y坐标
	private float startY = 0;
	// 滑动距离及坐标
	private int scrollOffset = 0;
	private int scrollSpeed = 10;
	private boolean scrollUp = false;

	public MyCategoryListView(Context context) {
		super(context);
	}

	public MyCategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCategoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滑动效果实现方法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (startY == 0 && scrollOffset == 0) {
				startY = ev.getY();
				return ret;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 手指抬起松开，ListView自动回滚到初始位置
			if (scrollOffset != 0) {
				scrollSpeed = 1;
				scrollUp = scrollOffset >= 0 ? true : false;
				post(this);
				return ret;
			} else {
				startY = 0;
				scrollOffset = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY != 0) {
				// ListView在第一行向上滑动超出了或者ListView在最后一行
				scrollOffset = (int) (startY - ev.getY());
				// Only overscroll is taken over here: a downward drag (negative offset) while the
				// first row sits flush at the top, or an upward drag while the last row is
				// visible. For example, startY 300 and y 340 give -40, which is shown as a -20
				// shift.
				if ((scrollOffset < 0 && getFirstVisiblePosition() == 0
						&& (getChildAt(0) == null || getChildAt(0).getTop() == 0))
						|| (scrollOffset > 0 && getLastVisiblePosition() == getCount() - 1)) {
					// 平移显示效果
					scrollOffset = scrollOffset / 2;
					scrollTo(0, scrollOffset);
					return ret;
				}
			}
			// Any other move clears the offset, and the event falls through to normal ListView
			// scrolling.
			scrollOffset = 0;
			break;
		}
		ret = super.onTouchEvent(ev);
		return ret;
	}

	/**
	 * 实现回滚效果
	 */
	@Override
	public void run() {
		// Each frame moves the offset toward zero by scrollSpeed, and the speed then grows by one.
		// Starting from 10 the offset goes 9, 7, 4, 0 and then snaps back to rest.
		scrollOffset += scrollOffset > 0 ? (0 - scrollSpeed) : scrollSpeed;
		scrollTo(0, scrollOffset);
		// 拉伸状态松开手指，能回滚到初始位置，否则一直回滚
		if ((scrollUp && scrollOffset <= 0)
				|| (!scrollUp && scrollOffset >= 0)) {
			scrollTo(0, 0);
			scrollOffset = 0;
			startY = 0;
		} else {
			// 尚未回到初始位置，加速继续回滚
			scrollSpeed++;
			postDelayed(this, 10);
		}
	}

}
