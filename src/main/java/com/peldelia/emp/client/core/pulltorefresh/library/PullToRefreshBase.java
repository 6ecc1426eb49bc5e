/*
 * Wraps content between two hidden labels in a vertical LinearLayout and turns vertical drags at
 * the content's edges into refreshes. onInterceptTouchEvent records where the touch began and
 * takes over a move heading away from an edge that the mode allows. onTouchEvent then shows the
 * header or footer label, and a release beyond 60 dp calls pulled(), which marks the view
 * refreshing and calls the listener. The refreshing flag blocks new pulls until onRefreshComplete
 * hides both labels.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that the user pulls from its start or its end to refresh its content. While it is pulled
 * further than the threshold from the start of its (scrolled to the top) content, or from the end
 * of its (scrolled to the bottom) content, the loading label shows the release text; let go there,
 * it refreshes: the label shows the refreshing text until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** the texts and images shown while pulling */
    public static class LoadingLayout {
        public CharSequence pullLabel = "下拉刷新", refreshingLabel = "正在加载...", releaseLabel = "松开刷新", lastUpdatedLabel;
        public android.graphics.drawable.Drawable loadingDrawable;
        public boolean labelShown = true, imageShown = true;

        public void setPullLabel(CharSequence s) { pullLabel = s; }

        public void setRefreshingLabel(CharSequence s) { refreshingLabel = s; }

        public void setReleaseLabel(CharSequence s) { releaseLabel = s; }

        public void setLastUpdatedLabel(CharSequence s) { lastUpdatedLabel = s; }

        public void setLoadingDrawable(android.graphics.drawable.Drawable d) { loadingDrawable = d; }

        public void setLabelShowOrHide(boolean shown) { labelShown = shown; }

        public void setImageShowOrHide(boolean shown) { imageShown = shown; }
    }

    private final LoadingLayout loadingLayout = new LoadingLayout();
    /**
     * mode is what the user may pull; currentMode records which edge started the last refresh, so
     * a listener can tell the two apart.
     */
    private Mode mode = Mode.PULL_FROM_START, currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;
    /**
     * Null while no pull is under way; set by the first qualifying move and cleared on release or
     * cancel.
     */
    private Mode pulling;
    private final TextView header, footer;
    protected final T refreshableView;

    protected PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        header = label(context);
        footer = label(context);
        // Called inside the base constructor, so a subclass's createRefreshableView cannot rely on
        // its own fields, which are not yet set.
        refreshableView = createRefreshableView(context);
        addView(header);
        // Zero height with weight 1 lets the content fill whatever space the two labels leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer);
    }

    private static TextView label(Context c) {
        TextView t = new TextView(c);
        t.setGravity(Gravity.CENTER);
        t.setVisibility(GONE);
        return t;
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() { return refreshableView; }

    public LoadingLayout getLoadingLayoutProxy() { return loadingLayout; }

    public void setMode(Mode m) { mode = m; }

    public Mode getMode() { return mode; }

    public Mode getCurrentMode() { return currentMode; }

    public boolean isRefreshing() { return refreshing; }

    public void setOnRefreshListener(OnRefreshListener<T> l) { listener = l; }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private boolean allows(Mode from) {
        return mode == Mode.BOTH || mode == from;
    }

    /** the content shows its first row at the top (start) or its last at the bottom (end) */
    private boolean atEdge(boolean start) {
        // Content that is not a list, or a list with no children, always counts as being at its
        // edge.
        if (!(refreshableView instanceof AbsListView)) return true;
        AbsListView l = (AbsListView) refreshableView;
        if (l.getChildCount() == 0) return true;
        // At the start, the first item must be visible with its top not above the top padding; at
        // the end, the last item must be visible with its bottom inside the view.
        return start ? l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop()
                : l.getLastVisiblePosition() == l.getCount() - 1 && l.getChildAt(l.getChildCount() - 1).getBottom() <= l.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While refreshing or disabled, the children get every touch.
        if (refreshing || mode == Mode.DISABLED) return false;
        if (e.getAction() == MotionEvent.ACTION_DOWN) downY = e.getY();
        // Only a move decides; a down just records its y and lets the children have it.
        if (e.getAction() != MotionEvent.ACTION_MOVE) return false;
        float dy = e.getY() - downY;
        if (dy > 0 && allows(Mode.PULL_FROM_START) && atEdge(true)) pulling = Mode.PULL_FROM_START;
        else if (dy < 0 && allows(Mode.PULL_FROM_END) && atEdge(false)) pulling = Mode.PULL_FROM_END;
        // Once set, pulling stays set for the rest of the gesture, so later events skip the check
        // and go to onTouchEvent.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pulling == null) return super.onTouchEvent(e);
        float dy = Math.abs(e.getY() - downY);
        // The threshold is 60 dp in px: at density 2, a drag of more than 120 px counts as far.
        boolean far = dy > getResources().getDisplayMetrics().density * 60;
        TextView shown = pulling == Mode.PULL_FROM_START ? header : footer;
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            shown.setVisibility(loadingLayout.labelShown ? VISIBLE : GONE);
            shown.setText(far ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            Mode from = pulling;
            pulling = null;
            // A cancel never refreshes, even past the threshold; a short release hides the label
            // again.
            if (far && e.getAction() == MotionEvent.ACTION_UP) {
                shown.setText(loadingLayout.refreshingLabel);
                pulled(from);
            } else {
                shown.setVisibility(GONE);
            }
        }
        return true;
    }

    /** a pull from start or end has been released */
    protected void pulled(Mode from) {
        // The mode is checked again because it may have changed during the drag.
        if (!allows(from)) return;
        currentMode = from;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }
}
