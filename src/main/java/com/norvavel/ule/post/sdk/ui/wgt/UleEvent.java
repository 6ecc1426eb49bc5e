/*
 * Plain event carrier: the constructor sets the Event code, which the no-argument constructor
 * leaves at 0; subclasses add payload fields.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/**
 * An event that WGTContainer hands to Main and to its widgets. Event is the code; wgtclass names
 * the widget class an event is meant for (cached-widget events, login targets).
 */
public class UleEvent {
	public int Event;
	public String wgtclass;

	public UleEvent() {
	}

	public UleEvent(int event) {
		Event = event;
	}
}
