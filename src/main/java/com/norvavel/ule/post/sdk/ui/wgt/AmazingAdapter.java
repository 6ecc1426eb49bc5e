/*
 * Base for a sectioned list adapter with a pinned header. Subclasses supply rows through
 * getAmazingView and sections through SectionIndexer, and getView adds the section-start flag
 * through bindSectionHeader. As the scroll listener, it passes the first visible row to the
 * AmazingListView given to setListView. That view must be set first, or scrolling does nothing.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * The adapter of an AmazingListView: rows in sections, whose first row shows the section's
 * header, and one header pinned at the top of the list that the next section's header pushes up.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
	public interface HasMorePagesListener {
		void noMorePages();

		void mayHaveMorePages();
	}

	/** The pinned header shown over the list. */
	protected View mHeaderView;
	private AmazingListView listView;
	private HasMorePagesListener hasMorePagesListener;

	public void setHeaderView(View view) {
		mHeaderView = view;
	}

	/**
	 * Also sends the list's edit clicks to onEditClicked, which does nothing unless a subclass
	 * overrides it.
	 */
	public void setListView(AmazingListView lv) {
		listView = lv;
		lv.setOnEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditClicked(v);
			}
		});
	}

	public void setHasMorePagesListener(HasMorePagesListener l) {
		hasMorePagesListener = l;
	}

	/** 0: no pinned header, 1: the header sits at the top, 2: the next section pushes it up. */
	public int getPinnedHeaderState(int position) {
		// A negative row or an empty adapter never asks the section methods.
		if (position < 0 || getCount() == 0) {
			return 0;
		}
		// First row of the following section: with sections starting at 0 and 5, row 4 gives next
		// 5 and state 2, while row 3 gives state 1.
		int next = getPositionForSection(getSectionForPosition(position) + 1);
		return next == position + 1 ? 2 : 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		// The flag is true only for the first row of a section, so only that row is told to show
		// its header.
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listView != null) {
			// Null until setListView runs, so scrolling before then leaves the header where it is.
			listView.configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** The edit button of the pinned header was tapped. */
	public void onEditClicked(View v) {
	}

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract void configurePinnedHeader(View header, int position, int alpha);

	protected abstract void onNextPageRequested(int page);
}
