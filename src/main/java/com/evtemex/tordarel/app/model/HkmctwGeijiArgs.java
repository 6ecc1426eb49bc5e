/*
 * Carries a Hong Kong, Macao and Taiwan letter or parcel calculation, where only a destination
 * area and a package type are picked before the text result fields.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** The form of a Hong Kong, Macao and Taiwan letter/parcel rate calculation (codes and names picked) and its result (the names shown, fees and description). */
public class HkmctwGeijiArgs implements Serializable {
    public String areaCode;
    public String areaName;
    public String packageTypeCode;
    public String packageTypeName;
    public String fromProvince;
    public String fromCity;
    public String fromDistrict;
    public String toProvince;
    public String toCity;
    public String toDistrict;
    public String mailTo;
    public String packageType;
    public String packageWeight;
    public String insureFee;
    public String insureAmount;
    public String basicFee;
    public String registerFee;
    public String totalAmount;
    public String rateDesc;

    /** The heaviest item to Hong Kong, Macao or Taiwan in kg. */
    public static final Double MAX_WEIGHT = 30.0;
}
