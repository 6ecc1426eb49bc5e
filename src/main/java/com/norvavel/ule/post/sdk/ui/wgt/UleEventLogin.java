/*
 * The caller picks the code; isSave starts false and wgtclass null until they are set.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 8192: a widget needs the login; with isSave the widget wgtclass opens once it is done. */
public class UleEventLogin extends UleEvent {
	public boolean isSave;

	public UleEventLogin(int event) {
		super(event);
	}
}
