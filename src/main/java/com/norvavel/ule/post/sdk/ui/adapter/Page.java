/*
 * Holds paging state; increase moves to the next page and recomputes that page's row range from
 * PageSize.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

/**
 * A page of a long list: PageIndex counts from 1, start and end are the 1-based numbers of its
 * first and last rows, total the rows there are; a list asks for the next page prenum rows
 * before its end.
 */
public class Page {
	public int PageSize = 10;
	public int PageIndex = 1;
	public int start = 1;
	public int end = PageSize;
	public Integer total = 0;
	public int prenum = 3;

	public int PageCount() {
		// Ceiling division: a total of 25 with size 10 gives (25+9)/10 = 3 pages, and a total of 0
		// gives 0.
		return (total + PageSize - 1) / PageSize;
	}

	public void increase() {
		PageIndex++;
		// Moving to page 2 with size 10 gives start 11 and end 20.
		start = (PageIndex - 1) * PageSize + 1;
		end = PageIndex * PageSize;
	}
}
