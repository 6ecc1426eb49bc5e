/*
 * Lays out three equal-width cells, each a FrameLayout holding a text tab, with the badge in the
 * top-right corner of the cart cell. A tap reports the tab's position in NAMES to the listener,
 * and goMain reports 0 the same way. Taps only report: refreshFooter must be called to move the
 * highlight, which starts on tab 0.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Main's tab bar: home (0), cart (1) with the number of items in it, and personal (2). */
public class footer extends LinearLayout {
	public interface onFooterMenuEventListener {
		void OnClick(int id);
	}

	private static final String[] NAMES = { "首页", "购物车", "我的邮乐" };
	private final TextView[] tabs = new TextView[NAMES.length];
	private final TextView badge;
	private onFooterMenuEventListener listener;

	public footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.parseColor("#F2F2F2"));
		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setBackgroundColor(Color.parseColor("#C8102E"));
		badge.setVisibility(GONE);
		for (int i = 0; i < NAMES.length; i++) {
			// Copied into a final local so each click listener reports its own tab.
			final int id = i;
			TextView tab = new TextView(context);
			tab.setText(NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnClick(id);
					}
				}
			});
			tabs[i] = tab;
			FrameLayout cell = new FrameLayout(context);
			cell.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Only the cart cell gets the badge.
			if (i == 1) {
				cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
			}
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		refreshFooter(0);
	}

	public void setOnFooterMenuClick(onFooterMenuEventListener l) {
		listener = l;
	}

	/** Opens the home tab. */
	public void goMain() {
		if (listener != null) {
			listener.OnClick(0);
		}
	}

	/** Marks tab index as the current one. */
	public void refreshFooter(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// An index outside 0 to 2 leaves every tab grey.
			tabs[i].setTextColor(i == index ? Color.parseColor("#C8102E") : Color.DKGRAY);
		}
	}

	/** The number on the cart tab; none for 0 or less. */
	public void showCarItems(int count) {
		// The text is set even when the badge is hidden.
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? VISIBLE : GONE);
	}
}
