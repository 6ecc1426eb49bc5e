/*
 * A ListView that only accepts an AmazingAdapter, which it registers as its scroll listener and as
 * the source of paging callbacks that add or remove a loading footer. It also draws an optional
 * pinned header over its rows. setPinnedHeaderView requests a layout; onMeasure then measures the
 * header and finds its edit button, and onLayout places the header through configureHeaderView
 * using the adapter's pinned-header state. Touches in the header to the right of the edit button's
 * left edge are intercepted and handled as taps on that button.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvavel.ule.post.sdk.ui.R;

/**
 * Fancy ListView that got scroll effect<br/>
 * It allow to display a pinned header or/and a loading footer view
 *
 * @see AmazingAdapter
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {
	public static final String TAG = AmazingListView.class.getSimpleName();

	private AmazingAdapter adapter;

	View listFooter;
	boolean footerViewAttached = false;

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private View mEditBtnView;
	private OnClickListener mEditListener;
	private boolean mHeaderBeingPressed;
	private int mHeaderDownX;
	private int mHeaderDownY;
	private int mTouchSlop;

	public AmazingListView(Context context) {
		super(context);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Paging touch slop scaled for the display; a press on the header's edit button stays a
		// tap only while movement stays below this in both axes.
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list depends on AmazingAdapter for pinned-header states and paging callbacks, so any
		// other adapter is rejected.
		if (!(adapter instanceof AmazingAdapter)) {
			throw new IllegalArgumentException(AmazingListView.class
					.getSimpleName()
					+ " must use adapter of type " + AmazingAdapter.class.getSimpleName());
		}

		// previous
		if (this.adapter != null) {
			// Detaching the previous adapter stops it from toggling this list's footer or
			// receiving its scroll events.
			this.adapter.setHasMorePagesListener(null);
			setOnScrollListener(null);
		}
		
		this.adapter = (AmazingAdapter) adapter;
		this.adapter.setListView(this);
		((AmazingAdapter) adapter).setHasMorePagesListener(this);
		setOnScrollListener((AmazingAdapter) adapter);

		// Temporary footer so the adapter gets wrapped with footer support
		View view = new View(getContext());
		// Because the adapter is wrapped with footer support here, mayHaveMorePages can later call
		// addFooterView after the adapter is already set.
		super.addFooterView(view);
		super.setAdapter(adapter);
		super.removeFooterView(view);
	}

	/**
	 * The loading view is only attached to the list once mayHaveMorePages runs.
	 */
	public View getLoadingView() {
		return listFooter;
	}

	public void setLoadingView(View v) {
		listFooter = v;
	}

	/*
	 * geters
	 */

	@Override
	public AmazingAdapter getAdapter() {
		return adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Without a pinned header, and an edit button found in it during onMeasure, the list
		// behaves like a plain ListView.
		if (mHeaderView == null || mEditBtnView == null) {
			return super.onTouchEvent(ev);
		}
		final int headerLeft = mEditBtnView.getLeft();
		final int headerBottom = mHeaderView.getBottom();

		boolean result = true;
		// A press starts only while the header is shown and the down point is above the header's
		// bottom and right of the edit button's left edge; for example, with a header bottom of 48
		// and a button left of 600, a down at (650, 20) starts it.
		if ((action == MotionEvent.ACTION_DOWN) && mHeaderViewVisible && (ev.getY() < headerBottom)
				&& (ev.getX() > headerLeft)) {
			mHeaderDownY = (int) ev.getY();
			mHeaderDownX = (int) ev.getX();
			mHeaderBeingPressed = true;
			mEditBtnView.setPressed(true);
			mEditBtnView.invalidate();
			// The header is not an attached child, so the list itself is invalidated over the
			// button's bounds to redraw the pressed state.
			invalidate(mEditBtnView.getLeft(), mEditBtnView.getTop(),
					mEditBtnView.getRight(), mEditBtnView.getBottom());
		} else if (mHeaderBeingPressed) {
			// Release inside the slop fires the edit listener; moving beyond it in either axis
			// cancels the press without a click.
			if (Math.abs(ev.getY() - mHeaderDownY) < mTouchSlop
					&& Math.abs(ev.getX() - mHeaderDownX) < mTouchSlop) {
				if ((action == MotionEvent.ACTION_UP)
						|| (action == MotionEvent.ACTION_CANCEL)) {
					mHeaderDownY = -1;
					mHeaderDownX = -1;
					mHeaderBeingPressed = false;
					mEditBtnView.setPressed(false);
					mEditBtnView.invalidate();
					invalidate(mEditBtnView.getLeft(), mEditBtnView.getTop(),
							mEditBtnView.getRight(), mEditBtnView.getBottom());
					if (mEditListener != null) {
						mEditListener.onClick(mEditBtnView);
						Log.e(TAG, "~!@#$%^&*()_+=-");
					}
				}
			} else {
				mHeaderDownY = -1;
				mHeaderDownX = -1;
				mHeaderBeingPressed = false;
				mEditBtnView.setPressed(false);
				mEditBtnView.invalidate();
				invalidate(mEditBtnView.getLeft(), mEditBtnView.getTop(),
						mEditBtnView.getRight(), mEditBtnView.getBottom());

			}
			// The event still reaches ListView, so the list can scroll during a header press.
			result = super.onTouchEvent(ev);
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	/**
	 * position is the first visible row; the adapter's state picks hidden (0), pinned at the top
	 * fully opaque (1), or pushed up by the next section (2).
	 */
	public void configureHeaderView(int position) {

		if (mHeaderView == null) {
			return;
		}

		int state = adapter.getPinnedHeaderState(position);
		switch (state) {
		// header gone
		case 0: {
			mHeaderViewVisible = false;
			break;
		}

		// header fully visible
		case 1: {
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		}

		// header pushed up by the next section
		case 2: {
			View firstView = getChildAt(0);
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				int y;
				int alpha;
				if (bottom < headerHeight) {
					// Worked example: header height 60 and first row bottom 45 give y = -15 and
					// alpha = 255 * 45 / 60 = 191, so the header slides up and fades.
					y = (bottom - headerHeight);
					alpha = 255 * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
					alpha = 255;
				}
				adapter.configurePinnedHeader(mHeaderView, position, alpha);
				// Layout is redone only when the offset changes.
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
			}
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so the header overlays them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || mEditBtnView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		final int headerLeft = mEditBtnView.getLeft();
		final int headerBottom = mHeaderView.getBottom();
		// Intercepting keeps the rows under the header from receiving the touch, so onTouchEvent
		// handles it as an edit-button press.
		if (mHeaderViewVisible && (ev.getY() < headerBottom) && (ev.getX() > headerLeft)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// The header is reset to the top before configureHeaderView applies the current state.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(AmazingListView.this.getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
			// The edit button is looked up again on every measure; if it is null, header touch
			// handling is skipped.
			mEditBtnView = mHeaderView.findViewById(R.id.edit_com_norvavel_ule_android_lib);
		}
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void mayHaveMorePages() {
		// The flag keeps the same footer from being added twice.
		if (!footerViewAttached && listFooter != null) {
			addFooterView(listFooter);
			footerViewAttached = true;
		}
	}

	@Override
	public void noMorePages() {
		if (listFooter != null)
			removeFooterView(listFooter);
		// Cleared even when no loading view was set.
		footerViewAttached = false;
	}

	/**
	 * @return true if the listFooter is actually present
	 */
	public boolean isLoadingViewVisible() {
		return footerViewAttached;
	}

	public void setOnEditClickListener(OnClickListener listener) {
		mEditListener = listener;
	}

}
