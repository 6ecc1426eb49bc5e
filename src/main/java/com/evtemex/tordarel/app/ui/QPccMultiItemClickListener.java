/*
 * Forwards a tapped row to QPccMultiUI.onAreaSelected with the row's position and a fixed area
 * type.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;

/** The tapped area of the level shown: the next level opens, or the county ends the pick. */
class QPccMultiItemClickListener implements AdapterView.OnItemClickListener {
    private final QPccMultiUI ui;
    /**
     * Fixed when the listener is built, so each list level needs its own listener carrying its own
     * type.
     */
    private final String areaType;

    QPccMultiItemClickListener(QPccMultiUI ui, String areaType) {
        this.ui = ui;
        this.areaType = areaType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ui.onAreaSelected(position, areaType);
    }
}
