/*
 * Adapter for lists of AreaItem that uses the platform one-line layout. Each row's text comes from
 * the item's name rather than from toString.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtemex.tordarel.app.model.AreaItem;

import java.util.List;

/** The rows of an area picker: one name per area. */
public class AreaListAdapter extends ArrayAdapter<AreaItem> {
    private final List<AreaItem> items;

    public AreaListAdapter(Context context, List<AreaItem> items) {
        // The list goes to ArrayAdapter and is also kept here, so getItems and the adapter share
        // one list. Changes to it need notifyDataSetChanged.
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
    }

    public List<AreaItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The row's root view must be a TextView, as it is in simple_list_item_1.
        view.setText(items.get(position).name);
        return view;
    }
}
