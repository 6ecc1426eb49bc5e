/*
 * The callback WheelView calls with the old and new item indexes after the user turns the wheel.
 */
package com.welvotec.yztdplug.wheelview;

/** Told when the user turns a wheel to another item. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
