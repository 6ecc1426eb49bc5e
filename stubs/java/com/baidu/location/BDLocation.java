package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix: place, accuracy, direction and the city it lies in. */
public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String city;
    private String cityCode;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
        // Accuracy is a fixed 30 m in this stub and direction stays 0, while the Baidu SDK reports
        // the fix's own values.
        this.radius = 30f;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDerect() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
