/*
 * Repeats a callback on the main looper. start() schedules tick after the delay, and tick
 * reschedules itself every period before raising the event. Because of this, stop() removing tick
 * ends the whole chain.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Looper;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

/** A page's repeating timer (setInterval): after delay ms and then every period ms it raises
 *  MODELIDonTimer on the main thread, until stopped. */
public class TimerTask {
    private final BaseActivity context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String modelId;
    private int period;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the callback lets a handler that calls stop() cancel the tick
            // that was just posted.
            handler.postDelayed(this, period);
            EventManager.callBack(context, modelId + "onTimer", "");
        }
    };

    public TimerTask(BaseActivity context) {
        this.context = context;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void start(int delay, int period) {
        // Clamped to at least 1 ms, so a zero or negative period cannot repost without a pause.
        // Any pending tick is removed before the new post, so a restart never runs two chains.
        this.period = Math.max(1, period);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
