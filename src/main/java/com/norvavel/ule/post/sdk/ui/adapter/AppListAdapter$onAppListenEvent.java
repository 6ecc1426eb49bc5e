package com.norvavel.ule.post.sdk.ui.adapter;

import com.norvavel.ule.post.sdk.packageinfo.PrdListItem;

/**
 * Called when a row's button is pressed, with the item bound to that row at that moment.
 */
public interface AppListAdapter$onAppListenEvent {
    void AppListenEvent(PrdListItem item);
}
