/*
 * Gives a wheel its item count and the text for each index from 0.
 */
package com.welvotec.yztdplug.wheelview;

/** The items a WheelView shows. */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
