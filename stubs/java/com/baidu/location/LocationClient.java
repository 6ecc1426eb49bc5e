package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. The device has no position source here: the
 * position is the one last given to setLocation (by a test, or a run's setup); while none is
 * given, a started client never answers. Fixes reach the listeners on the main thread.
 */
public class LocationClient {
    private static volatile BDLocation current;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    /** The position every client reports from now on (null: none). */
    public static void setLocation(BDLocation location) {
        current = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** With a scan span of a second or more, the started client reports the position at once (and would again each span). */
    public void start() {
        started = true;
        if (option != null && option.getScanSpan() >= 1000) {
            // Only this one report is made, with no timer to repeat it, though the Baidu SDK
            // locates again every scan span.
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        final BDLocation location = current;
        if (!started || location == null) {
            // Returns 1 also when no position has been set, not only when the client is stopped.
            return 1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
        return 0;
    }
}
