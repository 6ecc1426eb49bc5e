/*
 * Opens the office details screen for a tapped row of the office result list, passing the row's
 * "officeCode" and "officeType" as extras.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/** A tapped office opens its details. */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final QOfficeResultUI ui;

    ItemClickListener(QOfficeResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows past officeItems, e.g. position 3 with three items, hold no office and are ignored.
        if (position >= ui.officeItems.size()) {
            return;
        }
        Map item = (Map) ui.officeItems.get(position);
        Intent intent = new Intent(ui, PostOfficeDetailsUI.class);
        intent.putExtra("officeCode", (String) item.get("officeCode"));
        intent.putExtra("officeType", (String) item.get("officeType"));
        ui.startActivity(intent);
    }
}
