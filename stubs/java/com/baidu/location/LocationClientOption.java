package com.baidu.location;

/** Stand-in for the Baidu location SDK's options; the stand-in client has one fixed source. */
public class LocationClientOption {
    /**
     * Ignored in this stub, while the Baidu SDK uses these settings when locating.
     */
    public void setOpenGps(boolean open) {
    }

    public void setAddrType(String type) {
    }

    public void setCoorType(String type) {
    }

    private int scanSpan;

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void disableCache(boolean disable) {
    }

    public void setPoiNumber(int number) {
    }

    public void setPoiDistance(float distance) {
    }

    public void setPoiExtraInfo(boolean extra) {
    }
}
