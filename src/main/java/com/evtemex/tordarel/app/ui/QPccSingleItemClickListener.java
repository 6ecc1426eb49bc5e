/*
 * Turns a tapped row of QPccSingleUI into the screen's result and closes the screen, so one tap
 * ends the pick.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtemex.tordarel.app.model.AreaItem;

/** The tapped area goes back to the caller ("code", "name"). */
class QPccSingleItemClickListener implements AdapterView.OnItemClickListener {
    private final QPccSingleUI ui;

    QPccSingleItemClickListener(QPccSingleUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's item list directly, so rows and items must stay in
        // the same order.
        AreaItem area = ui.adapter.getItems().get(position);
        Intent data = new Intent();
        // These extra keys are the result's contract with the calling screen. Renaming them
        // changes what the caller gets.
        data.putExtra("code", area.code);
        data.putExtra("name", area.name);
        // The result has to be set before finish for it to be delivered with RESULT_OK.
        ui.setResult(Activity.RESULT_OK, data);
        ui.finish();
    }
}
