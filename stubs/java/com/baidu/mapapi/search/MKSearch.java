package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK 2.x search. geocode answers, on the main thread, with the point
 * of an address given to addPlace (by a test, or a run's setup), matched as "city + address" or
 * the address alone; an unknown address answers error 100 (no result).
 */
public class MKSearch {
    private static final Map<String, GeoPoint> places = new HashMap<String, GeoPoint>();
    private MKSearchListener listener;

    public static synchronized void addPlace(String address, GeoPoint point) {
        places.put(address, point);
    }

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int geocode(final String address, String city) {
        final GeoPoint point;
        synchronized (MKSearch.class) {
            point = places.containsKey(city + address) ? places.get(city + address) : places.get(address);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.geoPt = point;
                info.strAddr = address;
                listener.onGetAddrResult(point == null ? null : info, point == null ? 100 : 0);
            }
        });
        return 0;
    }
}
