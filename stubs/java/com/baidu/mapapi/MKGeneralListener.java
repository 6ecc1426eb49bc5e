package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK 2.x listener of network and key errors. */
public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
