/*
 * Runnable that adds the screen's letter overlay to the window; it needs the decor view's window
 * token, which is only there once the activity window is attached.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.PixelFormat;
import android.view.WindowManager;

/** Puts the (hidden) letter overlay into the window, once the screen is up. */
class LetterIndexTask implements Runnable {
    private final CitiesUI ui;

    LetterIndexTask(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        // Not touchable and not focusable, so touches and keys pass through to the views beneath;
        // translucent so the overlay can be partly transparent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.token = ui.getWindow().getDecorView().getWindowToken();
        ui.windowManager.addView(ui.letterOverlay, lp);
    }
}
