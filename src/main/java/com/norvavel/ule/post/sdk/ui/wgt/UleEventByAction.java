/*
 * The caller chooses the event code; the Action is kept as given for the receiving widget.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import com.norvavel.ule.post.sdk.ui.Action;

/** 3846: the widget is opened with an Action (a push message). */
public class UleEventByAction extends UleEvent {
	public Action action;

	public UleEventByAction(int event, Action action) {
		super(event);
		this.action = action;
	}
}
