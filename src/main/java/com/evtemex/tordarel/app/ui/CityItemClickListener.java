/*
 * Item listener for the city list. It returns the tapped city to the caller as an activity result
 * and closes the screen.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtemex.tordarel.app.ui.adapter.CityItem;

/**
 * The tapped city goes back to the caller ("ARG_TOPCITYINFO"); the located city's row locates the
 * user first when there is no fix yet.
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
    private final CitiesUI ui;

    CityItemClickListener(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items directly, so rows and items must be in the same
        // order.
        CityItem item = ui.cityAdapter.getItems().get(position);
        // A row with a null city is the located-city row before any fix exists. The screen
        // registers for the location broadcast and stays open, with no result set.
        if (item.city == null) {
            ui.registerLocationReceiver();
            return;
        }
        Intent data = new Intent();
        data.putExtra("ARG_TOPCITYINFO", item.city);
        ui.setResult(Activity.RESULT_OK, data);
        ui.finish();
    }
}
