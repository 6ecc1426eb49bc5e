/*
 * Acts only on ACTION_UP, so one press opens a filter once. Returning true consumes every touch,
 * so these views get no normal click handling.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the period or status filter opens its choices. */
public class FilterTouchListener implements View.OnTouchListener {
	private final MyOrderActivity screen;

	public FilterTouchListener(MyOrderActivity screen) {
		this.screen = screen;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == screen.periodView) {
				screen.showPeriodFilter();
			} else if (v == screen.statusView) {
				screen.showStatusFilter();
			}
		}
		return true;
	}
}
