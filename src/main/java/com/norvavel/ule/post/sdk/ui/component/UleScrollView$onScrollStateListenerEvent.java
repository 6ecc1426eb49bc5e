package com.norvavel.ule.post.sdk.ui.component;

/**
 * The end event also fires when a new touch goes down, not only when motion stops.
 */
public interface UleScrollView$onScrollStateListenerEvent{
		void onScrollEndListenEvnet();//滚动结束。
		void onScrollingListenEvent();//滚动中
	}
