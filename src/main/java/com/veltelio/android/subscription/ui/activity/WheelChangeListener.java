/*
 * Keeps the region wheels consistent: the screen's indexes follow the moved wheel, and the wheels
 * below it are reloaded from its new position.
 */
package com.veltelio.android.subscription.ui.activity;

import com.welvotec.yztdplug.wheelview.OnWheelChangedListener;
import com.welvotec.yztdplug.wheelview.WheelView;

/** A turned province wheel reloads its cities and counties; a turned city wheel its counties. */
public class WheelChangeListener implements OnWheelChangedListener {
	private final Addr_add_activity screen;

	public WheelChangeListener(Addr_add_activity screen) {
		this.screen = screen;
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == screen.provWheel) {
			screen.provinceIndex = newValue;
			// Lower levels reset to their first item, so turning to province 3 loads the cities of
			// 3 and the counties of its city 0.
			screen.cityIndex = 0;
			screen.areaIndex = 0;
			screen.loadCities(newValue);
			screen.loadAreas(newValue, 0);
		} else if (wheel == screen.cityWheel) {
			screen.cityIndex = newValue;
			screen.areaIndex = 0;
			screen.loadAreas(screen.provinceIndex, newValue);
		}
	}
}
