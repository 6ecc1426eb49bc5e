/*
 * Adapts an array to WheelAdapter; it holds the caller's array itself, so later changes to it
 * show, and null items show as "null".
 */
package com.welvotec.yztdplug.wheelview;

/** A wheel over the given items. */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
