/*
 * Adds pull gestures to a ListView by tracking the vertical distance from the touch-down point.
 * While a move pulls down at the top, it resizes the container's first child to follow the pull. A
 * pull up at the bottom is only measured. On release, the recorded distance decides whether the
 * refresh and load-more callbacks go out through EventManager, and the head is closed again.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldelia.emp.client.core.component.EventManager;

/** The list of a NativeListView, with its pull-down and pull-up settings (px). Pulled down at its
 *  top (up at its bottom) the container's head view opens with the pull, up to the end distance;
 *  let go beyond the pull distance, it raises MODELIDonPullDownRefreshing (onPullUpRefreshing) and
 *  MODELIDonLoadMore("pullDown"|"pullUp"). */
public class EmpListView extends ListView {
    /**
     * Set by the owner of the list. Without a container, or with fewer than two children in it,
     * the head is never resized.
     */
    public ListViewContainer container;
    private final String modelId;
    private boolean enablePullDown, enablePullUp;
    private int pullDownDistance, pullDownEndDistance, pullUpDistance, pullUpEndDistance;
    private float downY;
    /**
     * Signed pull distance in px for the current gesture: positive for down, negative for up, and
     * 0 when no pull is under way.
     */
    private int pulled;

    public EmpListView(Context context, String modelId) {
        super(context);
        this.modelId = modelId;
    }

    public boolean isEnablePullDown() { return enablePullDown; }

    public void setEnablePullDown(boolean b) { enablePullDown = b; }

    public boolean isEnablePullUp() { return enablePullUp; }

    public void setEnablePullUp(boolean b) { enablePullUp = b; }

    public void setPullDownDistance(int d) { pullDownDistance = d; }

    public void setPullDownEndDistance(int d) { pullDownEndDistance = d; }

    public void setPullUpDistance(int d) { pullUpDistance = d; }

    public void setPullUpEndDistance(int d) { pullUpEndDistance = d; }

    private boolean atTop() {
        // An empty list counts as being both at the top and at the bottom, so a pull in either
        // direction is accepted.
        return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    private boolean atBottom() {
        return getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }

    private void openHead(int height) {
        if (container == null || container.getChildCount() < 2) return;
        View head = container.getChildAt(0);
        ViewGroup.LayoutParams lp = head.getLayoutParams();
        lp.height = height;
        head.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulled = 0;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - downY;
            if (enablePullDown && dy > 0 && atTop()) {
                pulled = (int) dy;
                // An end distance of 0 or less leaves the head unbounded. For example, a 300 px
                // pull with an end distance of 200 opens the head to 200.
                openHead(pullDownEndDistance > 0 ? Math.min(pulled, pullDownEndDistance) : pulled);
                return true;
            }
            if (enablePullUp && dy < 0 && atBottom()) {
                pulled = (int) dy;
                // Consuming the move keeps the list from scrolling while it is being pulled up.
                return true;
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP && pulled != 0) {
            boolean down = pulled > 0;
            // With a pullDownDistance of 150, a release at 120 px only closes the head. A release
            // at 180 px also raises both callbacks.
            boolean far = down ? pulled >= pullDownDistance : -pulled >= pullUpDistance;
            openHead(0);
            pulled = 0;
            // EventManager.callBack takes an Activity, so a list whose context is not an Activity
            // never raises these callbacks.
            if (far && getContext() instanceof Activity) {
                EventManager.callBack((Activity) getContext(), modelId + (down ? "onPullDownRefreshing" : "onPullUpRefreshing"), "");
                EventManager.callBack((Activity) getContext(), modelId + "onLoadMore", down ? "pullDown" : "pullUp", "");
            }
            return true;
        }
        return super.onTouchEvent(e);
    }
}
