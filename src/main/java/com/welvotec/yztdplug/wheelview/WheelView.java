/*
 * Adapts NumberPicker to the wheel calls the rest of the code uses: items are indexes 0..n-1,
 * shown as the adapter's text plus the label. showItems rebuilds the shown texts whenever the
 * adapter or label changes and keeps the selection where it can. The picker's own value and scroll
 * callbacks are forwarded to the registered listeners in the order they were added.
 */
package com.welvotec.yztdplug.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker (the delivery plug-in's date wheels and the subscription plug-in's region
 * wheels) on the platform's NumberPicker: the adapter's items, each followed by the label.
 * setCurrentItem selects without telling the listeners; turning the wheel tells them.
 */
public class WheelView extends NumberPicker {
	/** Text size the caller asks for; the platform wheel keeps its own. */
	public int TEXT_SIZE = 18;
	private WheelAdapter adapter;
	private String label = "";
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the picker's inner text field from taking focus, so no keyboard opens and the
		// value can only be turned.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener l : changingListeners) {
					l.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				for (OnWheelScrollListener l : scrollingListeners) {
					// A fling in between reports nothing; start comes only from a finger drag, and
					// finish only from the rest state.
					if (scrollState == SCROLL_STATE_IDLE) {
						l.onScrollingFinished(WheelView.this);
					} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						l.onScrollingStarted(WheelView.this);
					}
				}
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		showItems();
	}

	public void setLabel(String label) {
		this.label = label;
		showItems();
	}

	private void showItems() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps at least one slot, because the picker cannot show an empty list; with no items
		// that slot stays as empty text.
		String[] shown = new String[Math.max(count, 1)];
		shown[0] = "";
		for (int i = 0; i < count; i++) {
			shown[i] = adapter.getItem(i) + label;
		}
		// Clamps the old selection into the new range, e.g. item 30 with a new 28-item adapter
		// becomes item 27.
		int current = Math.min(getValue(), shown.length - 1);
		// The displayed values are cleared before the range changes; otherwise the picker can
		// index past an old, shorter array.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(shown.length - 1);
		setDisplayedValues(shown);
		setValue(current);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	/** The platform wheel always shows three items. */
	public void setVisibleItems(int count) {
	}

	public void setCurrentItem(int index) {
		// The picker clamps an index outside the range to the nearest end, or wraps it when
		// cyclic.
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}
}
