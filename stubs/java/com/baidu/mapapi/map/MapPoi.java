package com.baidu.mapapi.map;

/** Stand-in for a Baidu map SDK 2.x point of interest tapped on the map. */
public class MapPoi {
    public String strText;
}
