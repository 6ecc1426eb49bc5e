/*
 * Keeps one global-layout listener per activity, registered on the decor view, that infers
 * keyboard visibility from how much of the window is hidden. It notifies the watcher registered
 * for the focused input. getObserver creates and registers the observer lazily. removeOberver must
 * be called when the activity ends, so that the static map releases it and the listener is
 * detached. Watchers are keyed by their input view, and previousInput remembers the last watched
 * input that had focus, so that a close can still be reported after focus has moved.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One per activity: watches the soft keyboard and tells the watcher of the input that has focus
 * when the keyboard opens or closes for it.
 */
public class SoftInputMethodObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface SoftInputStateWatcher {
        void softInputStateChanged(boolean isInputOpen);
    }

    /**
     * Static and keyed by activity, so each entry holds its activity until removeOberver runs.
     */
    private static final Map<Activity, SoftInputMethodObserver> observers = new HashMap<>();
    private final Activity activity;
    private final Map<View, SoftInputStateWatcher> watchers = new LinkedHashMap<>();
    private View previousInput;
    private boolean open;

    private SoftInputMethodObserver(Activity activity) {
        this.activity = activity;
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static synchronized SoftInputMethodObserver getObserver(Activity activity) {
        SoftInputMethodObserver o = observers.get(activity);
        if (o == null) {
            o = new SoftInputMethodObserver(activity);
            observers.put(activity, o);
        }
        return o;
    }

    public static synchronized void removeOberver(Activity activity) {
        SoftInputMethodObserver o = observers.remove(activity);
        if (o != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(o);
        }
    }

    public void addStateWatcher(View input, SoftInputStateWatcher watcher) {
        watchers.put(input, watcher);
    }

    public View getPreviousInput() {
        return previousInput;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        // The keyboard counts as open when more than a quarter of the root lies below the visible
        // frame: with a root of 2000 px and a visible bottom of 1200, 800 > 500, so it is open.
        boolean nowOpen = root.getHeight() - r.bottom > root.getHeight() / 4;
        View focus = activity.getCurrentFocus();
        if (nowOpen != open) {
            open = nowOpen;
            // On open the focused input is told; on close, focus may already have moved, so the
            // last watched input is told instead.
            View input = nowOpen ? focus : previousInput;
            SoftInputStateWatcher w = input == null ? null : watchers.get(input);
            if (w != null) w.softInputStateChanged(nowOpen);
        }
        // This runs on every layout, after the notification above, so the next close reaches the
        // input that was open.
        if (focus != null && watchers.containsKey(focus)) previousInput = focus;
    }
}
