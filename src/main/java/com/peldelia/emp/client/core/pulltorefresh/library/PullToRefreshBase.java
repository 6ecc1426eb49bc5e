package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** A view that the user pulls from its start or its end to refresh its content (issue 4 draws the pull). */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** the texts and images shown while pulling */
    public static class LoadingLayout {
        public CharSequence pullLabel, refreshingLabel, releaseLabel, lastUpdatedLabel;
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
    private Mode mode = Mode.PULL_FROM_START, currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    protected final T refreshableView;

    protected PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() { return refreshableView; }

    public LoadingLayout getLoadingLayoutProxy() { return loadingLayout; }

    public void setMode(Mode m) { mode = m; }

    public Mode getMode() { return mode; }

    public Mode getCurrentMode() { return currentMode; }

    public void setOnRefreshListener(OnRefreshListener<T> l) { listener = l; }

    public void onRefreshComplete() { refreshing = false; }

    /** a pull from start or end has been released */
    protected void pulled(Mode from) {
        if (mode != Mode.BOTH && mode != from) return;
        currentMode = from;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }
}
