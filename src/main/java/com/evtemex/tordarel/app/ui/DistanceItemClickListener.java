/*
 * Applies a distance chosen in DiscountListUI's popup. The range is stored on the screen, the
 * popup closes, and updateDistanceTab shows the choice.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

/** The tapped distance becomes the filter: the popup closes and the list reloads. */
class DistanceItemClickListener implements AdapterView.OnItemClickListener {
    private final DiscountListUI ui;
    private final PopupWindow popup;
    /**
     * Row maps backing the popup's list, in the same order as its positions; each holds its
     * DistanceRange under "dist".
     */
    private final List data;

    DistanceItemClickListener(DiscountListUI ui, PopupWindow popup, List data) {
        this.ui = ui;
        this.popup = popup;
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The field is set before updateDistanceTab, which is handed the same value.
        ui.distanceFilter = (DistanceRange) ((Map) data.get(position)).get("dist");
        popup.dismiss();
        ui.updateDistanceTab(ui.distanceFilter);
    }
}
