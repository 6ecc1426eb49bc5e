/*
 * Supplies a plain ListView as the pulled content; both constructors build the same view.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that the user pulls to refresh. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // Runs from the base constructor, so it uses only its context argument.
        return new ListView(context);
    }
}
