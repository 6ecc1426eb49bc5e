/*
 * Collects the cardsInfo array as PostCard objects after passing the object to ResultViewModle.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

public class PostCardsModle extends ResultViewModle {
	public List cardsInfo;
	public PostCardsModle(d listJson) throws c{
		super(listJson);
		cardsInfo = new ArrayList();
		// One try covers the whole loop, so a failure at element k keeps elements 0 to k-1 and
		// drops the rest.
		try {
			if (listJson.i("cardsInfo")) {
				b postCardArray = listJson.e("cardsInfo");
				for ( int h = 0; h < postCardArray.a(); h++) {
					PostCard postCard = new PostCard(postCardArray.b(h));
					cardsInfo.add(postCard);
				}
			}// 用户支付卡信息集合
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
