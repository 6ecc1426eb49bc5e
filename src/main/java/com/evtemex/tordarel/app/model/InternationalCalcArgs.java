/*
 * Holds one international EMS rate query as a Serializable object. The origin is given by
 * province, city and county code/name pairs, the destination by a single country pair, and the
 * item kind by its own pair; text fields for the shown result follow. It has no destination region
 * codes, yet it still keeps toProvince/toCity/toDistrict result fields.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** The form of a international EMS rate calculation (codes and names picked) and its result (the names shown, fees and description). */
public class InternationalCalcArgs implements Serializable {
    public String fromProvinceCode;
    public String fromProvinceName;
    public String fromCityCode;
    public String fromCityName;
    public String fromCountyCode;
    public String fromCountyName;
    public String packageTypeCode;
    public String packageTypeName;
    public String toCountryCode;
    public String toCountryName;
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
