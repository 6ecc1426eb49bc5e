/*
 * Opens the details of the tapped row of DiscountListUI. The position is passed unchanged as the
 * discount's index, with no header offset.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;

/** A tapped discount opens its details. */
class DiscountListItemClickListener implements AdapterView.OnItemClickListener {
    private final DiscountListUI ui;

    DiscountListItemClickListener(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ui.openDiscountDetail(position);
    }
}
