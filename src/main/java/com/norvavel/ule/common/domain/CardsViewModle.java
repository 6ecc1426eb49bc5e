/*
 * Collects Card entries from cardsInfo after the parent fields; the list starts empty and keeps
 * the order of the entries.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's prepaid cards.
 */
public class CardsViewModle extends ResultViewModle {
	public List<Card> cardsInfo = new ArrayList<Card>();

	public CardsViewModle(d json) throws c {
		super(json);
		if (json.i("cardsInfo")) {
			b aCardsInfo = json.e("cardsInfo");
			for (int i = 0; i < aCardsInfo.a(); i++) {
				cardsInfo.add(new Card(aCardsInfo.b(i)));
			}
		}
	}
}
