/*
 * Reads a page of Comment entries, then totalCount, after the parent fields.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments on a product and their total count.
 */
public class CommentsViewModle extends ResultViewModle {
	public List<Comment> commentInfo = new ArrayList<Comment>();
	/**
	 * Kept as text and separate from commentInfo.size(), which counts only the entries in this
	 * reply.
	 */
	public String totalCount;

	public CommentsViewModle(d json) throws c {
		super(json);
		if (json.i("commentInfo")) {
			b aCommentInfo = json.e("commentInfo");
			for (int i = 0; i < aCommentInfo.a(); i++) {
				commentInfo.add(new Comment(aCommentInfo.b(i)));
			}
		}
		if (json.i("totalCount")) {
			totalCount = json.h("totalCount");
		}
	}
}
