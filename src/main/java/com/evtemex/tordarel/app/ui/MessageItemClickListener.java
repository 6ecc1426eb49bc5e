/*
 * Item click handler for the message centre list; the raw list position goes to openChat, so rows
 * must line up one to one with the screen's data.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;

/** A tapped app row opens its messages. */
class MessageItemClickListener implements AdapterView.OnItemClickListener {
    private final MsgCenterUI ui;

    MessageItemClickListener(MsgCenterUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ui.openChat(position);
    }
}
