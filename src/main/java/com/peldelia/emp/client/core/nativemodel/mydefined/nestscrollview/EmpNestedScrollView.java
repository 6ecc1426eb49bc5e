/*
 * Scrolls its own content vertically between 0 and maxScrollY, taking input both from direct touch
 * drags and from nested scrolls started by a descendant. During a drag, dispatchTouchEvent scrolls
 * to the offset the drag began at minus the finger's travel since ACTION_DOWN. On release it
 * starts a ScrollerCompat fling that computeScroll applies frame by frame, and when the fling ends
 * computeScroll stores the final offset as the start of the next drag. Nested pre-scrolls are
 * consumed while this view can still move, and each one is then forwarded to an optional
 * NestedScrollListener.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;

import com.peldelia.emp.client.uitl.Tools;

public class EmpNestedScrollView extends LinearLayout {

    private static final String TAG = "NestedScroll";
    private Context mContext;
    /**
     * Upper scroll bound in pixels; while it is 0 the clamp in scrollTo keeps the view at offset
     * 0.
     */
    private int maxScrollY;
    private ScrollerCompat mScroller;
    private VelocityTracker vt;
    private int maxY;
    private int position;
    /**
     * Scroll offset from which the current drag is measured; updated on ACTION_UP and when a fling
     * finishes.
     */
    private int currentposition;
    private int downposition;
    /**
     * True when the last move was handed back to the parent; ACTION_UP then skips the fling.
     */
    private boolean outMaxScroll;
    private int moveposition;
    private boolean isNeedScrollDown;
    private boolean isNeedScrollUp;

    public EmpNestedScrollView(Context context) {
        super(context);
        initView(context);
    }

    public EmpNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmpNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

	private void initView(Context context) {
		mContext=context;
		mScroller = ScrollerCompat.create(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setOrientation(VERTICAL);
		setLayoutParams(layoutParams);
	}


    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning true takes the fling from the child, but only for positive velocityY and only
        // while this view has not yet reached its maximum offset.
        return velocityY > 0 && getScrollY() < getMaxScollY();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Forward scrolling is taken until the maximum; backward scrolling is taken only once the
        // target cannot scroll further up, so inner content returns to its top before this view
        // scrolls back.
        isNeedScrollUp = dy > 0 && getScrollY() < getMaxScollY();
        isNeedScrollDown = dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);

        if (isNeedScrollUp || isNeedScrollDown) {
            // Example: scrollY 80, max 100, dy 50 gives scrollBy 20; for negative dy the min picks
            // dy and scrollTo clamps at 0.
            scrollBy(0, Math.min(dy, getMaxScollY() - getScrollY()));
            // The whole dy is reported as consumed, so the target does not scroll in this step.
            consumed[1] = dy;
        }

        // The listener is called on every pre-scroll, whether or not anything was consumed.
        if (getScrollListener() != null) {
            getScrollListener().onNestedScroll(dx, dy, consumed);
        }
    }

    public int getMaxScollY() {
        return maxScrollY;
    }

	public void setMaxScrollY(String maxHeight) {
		maxScrollY=Tools.dip2px(mContext, maxHeight);
	}

    public void fling(int velocityY, int scrollY) {
        // x stays at 0 and y is bounded to 0..scrollY; postInvalidate leads to the draw pass that
        // calls computeScroll.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollY);
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int Y;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downposition = (int) ev.getY();
                Log.e(TAG, "onTouchEvent: down" + downposition);
                // Asks the view two levels up not to intercept, so this view receives the whole
                // gesture.
                this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                Y=getScrollY();
                // At either end a move towards that end lets the parent take the gesture back and
                // this view stops tracking the drag; a move away from it, or any move in between,
                // keeps the gesture.
                if((Y<=0&&y>=lastY)||(Y>=maxScrollY&&y<=lastY)){
                	outMaxScroll = true;
                	getParent().requestDisallowInterceptTouchEvent(false);
                }else {
                	outMaxScroll = false;
                	getParent().requestDisallowInterceptTouchEvent(true);
				}
                // Per-event deltas from the previous event, used only to tell vertical drags from
                // horizontal ones.
                int dx = (int) (x - lastX);
                int dy = (int) (y - lastY);
                if (!outMaxScroll) {
                    if (vt == null) {
                        vt = VelocityTracker.obtain();
                    }
                    vt.addMovement(ev);
                    moveposition = (int) ev.getY();
                    Log.e(TAG, "onTouchEvent: move" + moveposition);
                    // Total finger travel since down. Example: currentposition 40 and the finger
                    // moved down 30 gives scrollTo 10, so the content follows the finger.
                    position = moveposition - downposition;
                    if (Math.abs(dx) < Math.abs(dy)) {
                        scrollTo(0, currentposition - position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!outMaxScroll) {
                    this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    if (vt == null) {
                        vt = VelocityTracker.obtain();
                    }
                    // Velocity in pixels per second.
                    vt.computeCurrentVelocity(1000);
                    int yVelocity = (int) vt.getYVelocity();
                    int scrollMaxY = maxScrollY;
                    // Negated because a downward finger speed must lower scrollY.
                    fling(-yVelocity, scrollMaxY);
                    invalidate();
                }
                // Commits the drag so the next one starts from here; a finished fling overwrites
                // it in computeScroll.
                currentposition = (int) (currentposition - position);
                break;
        }
        // Saved after every event so the next move is compared with this one.
        lastX = (int) x;
        lastY = (int) y;
        // The event is always passed on, so children still receive touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        int childheight = child.getMeasuredHeight();
        int scrollviewheight = getMeasuredHeight();
        maxY = childheight-scrollviewheight;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y != getScrollY()) {
            // Example with maximum 200: y -15 becomes 0 and y 250 becomes 200.
            final int scrollY = y < 0 ? 0 : Math.min(y, getMaxScollY());
            super.scrollTo(x, scrollY);
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame scrolls to the scroller's y and invalidates to request
        // the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        } else {
            currentposition = mScroller.getCurrY();
        }
    }

    // 手势处理
	  
	int lastX = 0;  
	int lastY = 0;  
	
	@Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
	    // Accepts nested scrolling from any descendant on any axis.
	    return true;
    }

    /**
     * Receives each pre-scroll's dx, dy and consumed array after this view has handled it.
     */
    public interface NestedScrollListener {
        void onNestedScroll(int dx, int dy, int[] consumed);
    }

    NestedScrollListener scrollListener = null;

    public NestedScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(NestedScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

}
