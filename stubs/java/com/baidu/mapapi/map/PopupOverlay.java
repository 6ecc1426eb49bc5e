package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK 2.x popup overlay (only declared by the callers). */
public class PopupOverlay {
}
