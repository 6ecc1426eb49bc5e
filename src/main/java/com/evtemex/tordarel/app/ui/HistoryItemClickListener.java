/*
 * Returns the tapped mail from QPostMailHistoryUI's history to the screen that started it, then
 * closes.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtemex.tordarel.app.bean.MailHistoryItem;

import java.util.List;

/** A tapped history entry goes back to the caller (result 200, "mailnumber", "mailType"). */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final QPostMailHistoryUI ui;
    /**
     * MailHistoryItem entries in the same order as the list's rows, so a position indexes them
     * directly.
     */
    private final List histories;

    HistoryItemClickListener(QPostMailHistoryUI ui, List histories) {
        this.ui = ui;
        this.histories = histories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MailHistoryItem item = (MailHistoryItem) histories.get(position);
        Intent data = new Intent();
        // Number and type travel as extras, and the caller must read them under these exact keys.
        data.putExtra("mailnumber", item.number);
        data.putExtra("mailType", item.type);
        ui.setResult(200, data);
        ui.finish();
    }
}
