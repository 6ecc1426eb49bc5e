/*
 * Parses a push payload into a map of every key=value pair, then takes the widget class, message
 * id, column id and list id from that map.
 */
package com.norvavel.ule.post.sdk.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * What a push message asks the shop to open. The message is a list of key=value pairs joined by
 * '&', e.g. "wgtclass=PrdDetail&listid=1001&msgid=7"; every pair is kept in parameters. A widget
 * named without a package is one of ui.wgt.
 */
public class Action {
	public String wgtclass;
	public String msgid;
	public String clmid;
	public String listid;
	public Map<String, String> parameters = new HashMap<String, String>();

	public Action(String pushContent) {
		for (String pair : pushContent.trim().split("&")) {
			int i = pair.indexOf('=');
			// Pairs with no '=' or an empty key are dropped. Only the first '=' splits, so a value
			// may contain more of them, and a repeated key keeps its last value.
			if (i > 0) {
				parameters.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		wgtclass = parameters.get("wgtclass");
		// An empty wgtclass stays empty rather than being turned into a package name with nothing
		// after it.
		if (wgtclass != null && wgtclass.length() > 0 && wgtclass.indexOf('.') < 0) {
			wgtclass = "com.norvavel.ule.post.sdk.ui.wgt." + wgtclass;
		}
		msgid = parameters.get("msgid");
		clmid = parameters.get("clmid");
		listid = parameters.get("listid");
	}
}
