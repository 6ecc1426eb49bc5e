/*
 * Parses promotions in two levels: each element of eventsArray becomes an Events wrapper, which
 * builds an Event from its nested event object when that key is present.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;

/**
 * The promotions of a product: its discount rate and events.
 */
public class PromotionDesc {
	public String discountRate;
	/**
	 * Empty, not null, when eventsArray is absent; keeps reply order.
	 */
	public ArrayList<Events> eventsArray = new ArrayList<Events>();

	public PromotionDesc(d json) throws c {
		if (json.i("discountRate")) {
			discountRate = json.h("discountRate");
		}
		if (json.i("eventsArray")) {
			b aEventsArray = json.e("eventsArray");
			for (int i = 0; i < aEventsArray.a(); i++) {
				eventsArray.add(new Events(aEventsArray.b(i)));
			}
		}
	}

	/**
	 * One promotion.
	 */
	public static class Events {
		/**
		 * Null when the element lacks an event key, so code walking eventsArray must check each
		 * wrapper.
		 */
		public Event event;

		public Events(d json) throws c {
			if (json.i("event")) {
				event = new Event(json.f("event"));
			}
		}
	}

	/**
	 * What a promotion is: its tag ("4" and "21" are gifts) and title.
	 */
	public static class Event {
		public String promotag;
		public String eventtitle;

		public Event(d json) throws c {
			if (json.i("promotag")) {
				promotag = json.h("promotag");
			}
			if (json.i("eventtitle")) {
				eventtitle = json.h("eventtitle");
			}
		}
	}
}
