/*
 * Holds one international letter/parcel query: the destination country and item kind as code/name
 * pairs, then text fields for the shown result. maxWeight is a nullable Double set per instance,
 * where the domestic form uses a fixed class constant.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** The form of a international letter/parcel rate calculation (codes and names picked) and its result (the names shown, fees and description). */
public class InternationalGeijiArgs implements Serializable {
    public String countryCode;
    public String countryName;
    public String packageTypeCode;
    public String packageTypeName;
    public Double maxWeight;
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
}
