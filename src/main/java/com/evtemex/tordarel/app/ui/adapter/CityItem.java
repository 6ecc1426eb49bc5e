/*
 * A plain holder that pairs an index key with a city. CityListAdapter finds the located row by the
 * "&" key.
 */
package com.evtemex.tordarel.app.ui.adapter;

import com.evtemex.tordarel.app.model.CityInfo;

/**
 * A row of the city list: its index letter(s) and its city; pinyin "&" is the located city's row
 * (city null until located), "#" a hot city.
 */
public class CityItem {
    /**
     * The index key used by the list; compared by value, never by identity.
     */
    public String pinyin;
    public CityInfo city;

    public CityItem(String pinyin, CityInfo city) {
        this.pinyin = pinyin;
        this.city = city;
    }
}
