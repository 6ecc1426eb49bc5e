package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** The view of a NativeListView: its head views, then the list body (in snapshot). */
public class ListViewContainer extends LinearLayout {
    public EmpListView listviewBody;
    public View snapshot;
    private int heads;

    public ListViewContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addHead(View head) {
        addView(head, heads++);
    }
}
