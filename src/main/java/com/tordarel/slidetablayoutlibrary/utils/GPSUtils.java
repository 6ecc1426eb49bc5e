/*
 * Reads the device's newest cached position from the location service and converts a WGS-84
 * latitude and longitude to BD-09. getLocation needs the Activity given at construction only to
 * reach the location service. wgs2bd is static and keeps no state. It first adds the GCJ-02 offset
 * computed by transformLat and transformLng, then turns that GCJ-02 point into BD-09 with a small
 * polar-coordinate shift.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position (WGS-84), and its conversion to the BD-09 coordinates that the
 * H5 pages use (through GCJ-02).
 */
public class GPSUtils {
    /**
     * A and EE enter wgs2bd only as the radius and eccentricity-squared terms that turn the raw
     * offsets into degrees; X_PI scales the small sine nudges of the BD-09 step.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private final Activity activity;

    public GPSUtils(Activity activity) {
        this.activity = activity;
    }

    /** The newest last known fix of the enabled providers, or a fix at 0,0 when there is none. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the newest fix by getTime wins whatever its
        // accuracy.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        // With no fix at all, the returned Location has latitude, longitude and time 0, so callers
        // can't tell it from a real fix by a null check.
        return best != null ? best : new Location(LocationManager.GPS_PROVIDER);
    }

    /** WGS-84 → BD-09: {latitude, longitude}. */
    public static double[] wgs2bd(double lat, double lng) {
        // Both offsets are taken relative to longitude 105 and latitude 35; at exactly that point
        // transformLat gives -100 and transformLng gives 300.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets become degrees by dividing by the meridian's radius of curvature for
        // latitude and by the parallel's radius, A over sqrtMagic times cos, for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double gLat = lat + dLat, gLng = lng + dLng;
        // For GCJ-02 to BD-09 the point is taken as a radius z and an angle theta, each nudged by
        // a sine or cosine of a coordinate, then shifted by 0.006 in latitude and 0.0065 in
        // longitude.
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
        // The result is latitude first, then longitude, the same order as the arguments.
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
