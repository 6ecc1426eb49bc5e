/*
 * Sets context and TAG in onCreate, so subclasses may use them only after calling
 * super.onCreate(). onBind returns null, so the service can be started but not bound.
 */
package com.evtemex.tordarel.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Base of the host's services: its context and log tag; it binds to nobody. */
public abstract class BaseService extends Service {
    protected Context context;
    protected String TAG;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        TAG = getClass().getSimpleName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
