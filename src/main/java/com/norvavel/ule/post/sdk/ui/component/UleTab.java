/*
 * Builds a 40 dp title row over a ViewPager, keeping titles, pages and listeners in three lists
 * indexed by tab number minus one. Callers add titles, content views and listeners with 1-based
 * indexes in any order, then call setViewPager once to hand the pages to the pager. The moving
 * flag separates a page change caused by a title tap from one caused by a swipe or
 * gotoCurrentItem, so onPageSelected calls the listener only for the latter. mark recolours every
 * title after each change.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.adapter.IndexAdapter;
import com.norvavel.ule.post.sdk.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over pages: a row of titles and a pager of content views, numbered from 1. A page that
 * comes to the front, by a tap on its title, a swipe or gotoCurrentItem, tells its tab's
 * listener; a listener that returns true on a title tap keeps the page where it is.
 */
public class UleTab extends LinearLayout {
	public interface UleTabTitleClickLinstener {
		boolean onClick(View view);
	}

	private final LinearLayout titles;
	private final ViewPager pager;
	private final List<TextView> titleViews = new ArrayList<TextView>();
	private final List<View> pages = new ArrayList<View>();
	private final List<UleTabTitleClickLinstener> listeners = new ArrayList<UleTabTitleClickLinstener>();
	private boolean moving;

	public UleTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		titles = new LinearLayout(context);
		titles.setBackgroundColor(Color.WHITE);
		addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dip2Px(context, 40)));
		pager = new ViewPager(context);
		// Gives the pager an id so the framework can save and restore its state.
		pager.setId(android.R.id.tabcontent);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
				// A title tap sets moving around setCurrentItem, so the tab's listener, already
				// asked in the click handler, is not called a second time here.
				if (!moving && listeners.get(position) != null) {
					listeners.get(position).onClick(titleViews.get(position));
				}
			}
		});
	}

	/**
	 * Pads the list with nulls until index (from 1) exists, then sets slot index-1; for example,
	 * put on an empty list with index 3 gives [null, null, item], and reusing an index replaces
	 * the item.
	 */
	private static <T> void put(List<T> list, int index, T item) {
		while (list.size() < index) {
			list.add(null);
		}
		list.set(index - 1, item);
	}

	public void addTabTitle(String title, final int index) {
		TextView tv = new TextView(getContext());
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tab with no listener registered, or a null one, always switches; a listener
				// that returns true keeps the current page.
				UleTabTitleClickLinstener l = index <= listeners.size() ? listeners.get(index - 1) : null;
				if (l == null || !l.onClick(v)) {
					moving = true;
					pager.setCurrentItem(index - 1);
					moving = false;
					mark(index - 1);
				}
			}
		});
		put(titleViews, index, tv);
		// The row shows titles in call order, while titleViews and the pager go by index.
		titles.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void addContentView(View view, int index) {
		put(pages, index, view);
	}

	public void setTabTitleClickLinsteners(int index, UleTabTitleClickLinstener l) {
		put(listeners, index, l);
	}

	/** Puts the pages added so far into the pager. */
	public void setViewPager() {
		// Pads listeners to one slot per page so onPageSelected can call get(position) for every
		// page.
		while (listeners.size() < pages.size()) {
			listeners.add(null);
		}
		pager.setAdapter(new IndexAdapter(pages));
		// Starts with the first title highlighted, to match the pager's first page.
		mark(0);
	}

	/** Shows the page at position (from 0). */
	public void gotoCurrentItem(int position) {
		pager.setCurrentItem(position);
		// setCurrentItem fires onPageSelected when the page actually changes, which also calls
		// that tab's listener; marking here covers the page already being shown.
		mark(position);
	}

	private void mark(int position) {
		for (int i = 0; i < titleViews.size(); i++) {
			titleViews.get(i).setTextColor(i == position ? Color.parseColor("#C8102E") : Color.DKGRAY);
		}
	}
}
