package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for one Baidu map SDK 2.x point of interest. */
public class MKPoiInfo {
    public GeoPoint pt;
    public String name;
}
