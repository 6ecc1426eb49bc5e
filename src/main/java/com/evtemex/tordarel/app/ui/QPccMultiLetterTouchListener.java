/*
 * Maps a touch on the letter bar to one of QPccMultiUI's letters and scrolls the list there.
 */
package com.evtemex.tordarel.app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Touching the letter bar scrolls the list to the letter under the finger. */
class QPccMultiLetterTouchListener implements View.OnTouchListener {
    private final QPccMultiUI ui;

    QPccMultiLetterTouchListener(QPccMultiUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onTouch(View bar, MotionEvent event) {
        int count = ui.letters.length;
        // Example: height 260, 26 letters, y 130 gives 130 * 26 / 260 = 13. A zero height gives
        // index 0 rather than dividing by zero.
        int index = bar.getHeight() == 0 ? 0 : (int) (event.getY() * count / bar.getHeight());
        // The clamp keeps touches above or below the bar on the first or last letter.
        ui.scrollToLetter(ui.letters[Math.max(0, Math.min(count - 1, index))]);
        // Returning true consumes every event, so the bar keeps getting the moves that follow the
        // down.
        return true;
    }
}
