/*
 * Replays a finished scroll as a change to the wheel's current item, so the lower wheels reload
 * when scrolling ends. A county wheel matches neither branch and changes nothing.
 */
package com.veltelio.android.subscription.ui.activity;

import com.welvotec.yztdplug.wheelview.OnWheelScrollListener;
import com.welvotec.yztdplug.wheelview.WheelView;

/** When a province or city wheel comes to rest, the wheels below follow its item. */
public class WheelScrollListener implements OnWheelScrollListener {
	private final WheelChangeListener change;

	public WheelScrollListener(Addr_add_activity screen) {
		change = new WheelChangeListener(screen);
	}

	public void onScrollingStarted(WheelView wheel) {
	}

	public void onScrollingFinished(WheelView wheel) {
		change.onChanged(wheel, wheel.getCurrentItem(), wheel.getCurrentItem());
	}
}
