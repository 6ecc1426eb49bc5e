/*
 * Adapts a number range to WheelAdapter by offset, e.g. min 1990 and max 2030 give 41 items, and
 * index 5 shows 1995.
 */
package com.welvotec.yztdplug.wheelview;

/** A wheel over the numbers min..max; item 0 is min. */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return String.valueOf(min + index);
	}
}
