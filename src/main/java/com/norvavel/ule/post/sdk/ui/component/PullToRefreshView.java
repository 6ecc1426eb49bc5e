/*
 * Wraps one content view below a hidden header TextView, which is always child 0, so the content
 * must be added as child 1. onInterceptTouchEvent records where a gesture starts. It takes over
 * the gesture once the finger moves down far enough while the content sits at its top.
 * onTouchEvent then shows the header, and on release past pullDistance it sets refreshing and
 * calls the listener. refreshing stays true until onHeaderRefreshComplete is called, and while it
 * is true the header stays up and new pulls are not intercepted.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.util.UtilTools;

/**
 * A vertical layout around a list: pulling the list down from its top shows a header, and letting
 * go after pulling far enough asks the listener to refresh.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private final TextView header;
	/**
	 * 60 dp in pixels: the release threshold, with a quarter of it used as header padding and a
	 * sixth as the drag needed before intercepting.
	 */
	private final int pullDistance;
	private OnHeaderRefreshListener listener;
	private String lastUpdated = "";
	private float downY;
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = UtilTools.dip2Px(context, 60);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		listener = l;
	}

	public void setLastUpdated(String text) {
		lastUpdated = text;
	}

	/** The refresh is done; text says when. */
	public void onHeaderRefreshComplete(String text) {
		lastUpdated = text;
		refreshing = false;
		header.setVisibility(GONE);
	}

	private boolean contentAtTop() {
		// With no content child the view counts as being at its top.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list counts as at top; otherwise the first item must be shown and not
			// scrolled above the list's top padding.
			return list.getChildCount() == 0
					|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		// Integer division sets the start threshold: with pullDistance 180 px a move must go more
		// than 30 px below downY, and down only, since the difference must be positive.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > pullDistance / 6
				&& contentAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN this uses the previous downY, but that case overwrites downY and never
		// reads pulled.
		float pulled = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setText((pulled > pullDistance ? "松开刷新" : "下拉刷新") + "\n" + lastUpdated);
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled > pullDistance && listener != null) {
				refreshing = true;
				header.setText("正在刷新…\n" + lastUpdated);
				listener.onHeaderRefresh(this);
			} else {
				header.setVisibility(GONE);
			}
			return true;
		default:
			// CANCEL and other actions hide a half-pulled header, but keep it shown while a
			// refresh runs.
			header.setVisibility(refreshing ? VISIBLE : GONE);
			return true;
		}
	}
}
