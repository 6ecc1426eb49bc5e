/*
 * Reads one card, turning its two amounts into doubles.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A prepaid shop card (cardtype 1) with its face value and balance.
 */
public class Card {
	public String cardNum;
	public double cardAmount;
	public double cardBalance;
	public int cardtype;

	public Card() {
	}

	public Card(d json) throws c {
		if (json.i("cardNum")) {
			cardNum = json.h("cardNum");
		}
		if (json.i("cardAmount")) {
			// Text that parseDouble cannot read throws NumberFormatException, which is not a c and
			// leaves the constructor; a failed i check leaves 0.0.
			cardAmount = Double.parseDouble(json.h("cardAmount"));
		}
		if (json.i("cardBalance")) {
			cardBalance = Double.parseDouble(json.h("cardBalance"));
		}
		if (json.i("cardtype")) {
			cardtype = json.l("cardtype");
		}
	}
}
