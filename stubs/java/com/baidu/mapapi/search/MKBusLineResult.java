package com.baidu.mapapi.search;

/** Stand-in for a Baidu map SDK 2.x search result this stand-in never gives. */
public class MKBusLineResult {
}
