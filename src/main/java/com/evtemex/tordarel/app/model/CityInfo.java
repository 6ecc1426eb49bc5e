/*
 * Matches a cities row minus the hot column; every field is text.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A city of the discount service. */
public class CityInfo implements Serializable {
    public String countryCode;
    public String cityCode;
    public String cityName;
    public String pinyin;
}
