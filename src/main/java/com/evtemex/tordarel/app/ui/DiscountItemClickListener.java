/*
 * Turns a tap on DiscountUI's list into an index into its discounts, skipping the header rows the
 * list carries.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** A tapped discount (below the list's header) opens its details. */
class DiscountItemClickListener implements AdapterView.OnItemClickListener {
    private final DiscountUI ui;
    private final ListView listView;

    DiscountItemClickListener(DiscountUI ui, ListView listView) {
        this.ui = ui;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first in the positions. With one header, position 3 is discount 2, and
        // a tapped header gives a negative index that is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0) {
            ui.openDiscountDetail(index);
        }
    }
}
