package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK 2.x geocoding result: the address and its point. */
public class MKAddrInfo {
    public GeoPoint geoPt;
    public String strAddr;
}
