/*
 * Shows catalogue entries, held as maps, with the press name on the first line.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The catalogue: mode 0 lists name, publisher and price; mode 1 (the shelf) shows names only. */
public class PressGridAdapter extends TextListAdapter {
	private final int mode;

	public PressGridAdapter(Context context, List pressList, int mode) {
		super(context, pressList);
		this.mode = mode;
	}

	String line1(Object item) {
		return (String) ((Map) item).get("pressName");
	}

	String line2(Object item) {
		Map press = (Map) item;
		// In mode 1 this returns null and the base class hides the second line. Any other mode
		// shows the publisher and the yearly price.
		return mode == 1 ? null : press.get("publiserName") + "  年价￥" + press.get("yearRef");
	}
}
