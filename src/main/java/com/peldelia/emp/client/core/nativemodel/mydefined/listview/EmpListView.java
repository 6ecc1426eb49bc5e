package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.widget.ListView;

/** The list of a NativeListView, with its pull-down and pull-up settings (px). */
public class EmpListView extends ListView {
    public ListViewContainer container;
    private final String modelId;
    private boolean enablePullDown, enablePullUp;
    private int pullDownDistance, pullDownEndDistance, pullUpDistance, pullUpEndDistance;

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
}
