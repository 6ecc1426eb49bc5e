/*
 * Holds one post office as a Serializable record. latitude and longitude are primitive doubles, so
 * an office whose position was never set reads as 0.0 rather than null; the nested Information
 * object stays null until it is assigned.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A post office: its code, type, name, address, place and details. The office search fills code/type/name, the map and details fill officeCode/officeType/officeName. */
public class PostOffice implements Serializable {
    public String code;
    public String type;
    public String name;
    public String officeCode;
    public String officeType;
    public String officeName;
    public String address;
    public double latitude;
    public double longitude;
    public String phone;
    public String business;
    public String businessHours;
    public Information information;

    /** The free text about an office. */
    public static class Information implements Serializable {
        public String text;
    }
}
