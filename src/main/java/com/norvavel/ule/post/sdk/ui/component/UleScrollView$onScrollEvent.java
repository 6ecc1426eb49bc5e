package com.norvavel.ule.post.sdk.ui.component;

/**
 * onScrollEndEvent gets isFirstShow of the settled position; onScrollIngEvent fires on every touch
 * move.
 */
public interface UleScrollView$onScrollEvent{
		void onFloatBarEvent(UleScrollView$FloatType ft);
		void onScrollEndEvent(boolean isfirst);
		void onScrollIngEvent();

	}
