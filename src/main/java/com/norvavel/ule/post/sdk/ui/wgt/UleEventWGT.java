/*
 * The caller picks the code, 3073 or 3074, and the class name of the widget to drop.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 3073 drops every stacked widget of class WGTName, 3074 only the top one. */
public class UleEventWGT extends UleEvent {
	public String WGTName;

	public UleEventWGT(int event, String wgtName) {
		super(event);
		WGTName = wgtName;
	}
}
