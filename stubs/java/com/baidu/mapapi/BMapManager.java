package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK 2.x engine manager: nothing to start; the key is taken, no error is reported. */
public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
