/*
 * Stores a tracked number and its type through AppRepository.saveHistory, taking only the
 * application context from the screen.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.db.AppRepository;

/** Keeps a tracked mail number (with its type) in the history. */
class SaveHistoryTask implements Runnable {
    private final QPostMailResultUI ui;
    private final String number;
    private final String type;

    SaveHistoryTask(QPostMailResultUI ui, String number, String type) {
        this.ui = ui;
        this.number = number;
        this.type = type;
    }

    @Override
    public void run() {
        // Runs with the values captured at construction, so later changes on the screen don't
        // affect what is saved.
        AppRepository.saveHistory(number, type, ui.getApplicationContext());
    }
}
