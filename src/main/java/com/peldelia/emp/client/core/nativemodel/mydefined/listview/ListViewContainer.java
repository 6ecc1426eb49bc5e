/*
 * A vertical LinearLayout that stacks head views above the body. The heads field counts the views
 * added by addHead, so each new head goes below the earlier heads but above anything added through
 * plain addView.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.nativeAbility.wps.Define;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshListView;
import com.peldelia.emp.client.uitl.ResourceUtil;

/** The view of a NativeListView: its head views, then the list body (in snapshot); a list with a
 *  refreshType (Define.isNewListViewFresh) holds a pull-to-refresh list (pull_refresh_list) instead. */
public class ListViewContainer extends LinearLayout {
    public EmpListView listviewBody;
    public View snapshot;
    private int heads;

    public ListViewContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // When the flag is set, the pull-to-refresh list is added at construction with the id
        // pull_refresh_list and fills the container in both directions.
        if (Define.isNewListViewFresh) {
            PullToRefreshListView list = new PullToRefreshListView(context);
            list.setId(ResourceUtil.getId(context, "pull_refresh_list"));
            addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void addHead(View head) {
        addView(head, heads++);
    }
}
