/*
 * Adapter for the city picker, showing CityItem rows in the platform one-line layout. The located
 * row is found by its "&" key and filled through AppRepository from the "cityCode" in the
 * "location" shared preferences. getView then shows either the locate prompt or the located city's
 * name. In search mode, every row shows only its city name.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.model.CityInfo;
import com.talvilix.tordarel.android.R;

import java.util.List;

/**
 * The rows of the city list. The located city's row shows the city of the last location fix
 * (resetLocation reads it again), or asks to be tapped to locate.
 */
public class CityListAdapter extends ArrayAdapter<CityItem> {
    private final List<CityItem> items;
    /**
     * In search mode, the "&" row gets no locate prompt and shows its city name like any other
     * row.
     */
    private final boolean searchMode;

    public CityListAdapter(Context context, List<CityItem> items, boolean searchMode) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.searchMode = searchMode;
        // Runs during construction so the located row is filled before the first getView.
        resetLocation();
    }

    public List<CityItem> getItems() {
        return items;
    }

    /** Points the located city's row at the stored city of the last location fix. */
    public void resetLocation() {
        // The code is read on every call, so a fix stored after construction appears once
        // resetLocation runs and the list is redrawn.
        String code = getContext().getSharedPreferences("location", Context.MODE_PRIVATE).getString("cityCode", null);
        for (CityItem item : items) {
            if ("&".equals(item.pinyin)) {
                // An empty or absent code skips the query. A query with no match also leaves city
                // null, which getView shows as the locate prompt.
                List<CityInfo> cities = TextUtils.isEmpty(code) ? null
                        : AppRepository.queryCities(getContext(), "code = ?", code);
                // Only the first matching city is used.
                item.city = cities == null || cities.isEmpty() ? null : cities.get(0);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        CityItem item = items.get(position);
        if ("&".equals(item.pinyin) && !searchMode) {
            // When city is null, the locate text is shown; otherwise the city's name fills the
            // located string's format argument.
            view.setText(item.city == null ? getContext().getString(R.string.discount_city_locate)
                    : getContext().getString(R.string.discount_city_located, item.city.cityName));
        } else {
            view.setText(item.city.cityName);
        }
        return view;
    }
}
