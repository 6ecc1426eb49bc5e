/*
 * Item click handler for the order popup; each row map holds its DiscountOrderBy under "orderBy",
 * which becomes the list's order.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

/** The tapped order becomes the filter: the popup closes and the list reloads. */
class OrderByItemClickListener implements AdapterView.OnItemClickListener {
    private final DiscountListUI ui;
    private final PopupWindow popup;
    private final List data;

    OrderByItemClickListener(DiscountListUI ui, PopupWindow popup, List data) {
        this.ui = ui;
        this.popup = popup;
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ui.orderBy = (DiscountOrderBy) ((Map) data.get(position)).get("orderBy");
        // PopupWindow.dismiss calls its dismiss listener at once, so that listener has run before
        // updateOrderByTab.
        popup.dismiss();
        ui.updateOrderByTab(ui.orderBy);
    }
}
