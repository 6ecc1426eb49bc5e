/*
 * Turns another view grey while this layout is touched, and puts back that view's saved background
 * on release or cancel.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/** The tappable area of a cart product: while pressed, the product's whole row turns grey. */
public class PrdChangeBgLayout extends LinearLayout {
	private View row;
	private Drawable rowBackground;

	public PrdChangeBgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The row whose background shows the press. */
	public void addLinearlayout(View v) {
		row = v;
		// The background is captured only here, so a background set on the row later is lost after
		// the next press.
		rowBackground = v.getBackground();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (row != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				row.setBackgroundColor(Color.LTGRAY);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				row.setBackground(rowBackground);
			}
		}
		// The event still goes to super, so normal click handling runs.
		return super.onTouchEvent(event);
	}
}
