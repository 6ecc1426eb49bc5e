package com.baidu.mapapi.search;

import java.util.ArrayList;

/** Stand-in for a Baidu map SDK 2.x point-of-interest search result. */
public class MKPoiResult {
    private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public int getCurrentNumPois() {
        return pois.size();
    }

    public ArrayList<MKPoiInfo> getAllPoi() {
        return pois;
    }
}
