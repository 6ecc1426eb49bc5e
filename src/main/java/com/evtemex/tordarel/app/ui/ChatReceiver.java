/*
 * Receiver that hands a downloaded picture's message index and file name to ChatUI.loadImage.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded message picture (extras "index", "filename") goes into its message. */
class ChatReceiver extends BroadcastReceiver {
    private final ChatUI ui;

    ChatReceiver(ChatUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "index" extra means 0, and a missing "filename" means null.
        ui.loadImage(intent.getIntExtra("index", 0), intent.getStringExtra("filename"));
    }
}
