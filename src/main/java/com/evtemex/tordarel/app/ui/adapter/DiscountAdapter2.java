/*
 * Adapter over a list of DiscountItem that has no add method. Callers fill the list returned by
 * getItems and then notify the adapter. Rows are drawn by DiscountAdapter.bind, so any change to
 * that layout shows in both lists.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The rows of the discount list (the rows of DiscountAdapter). */
public class DiscountAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<DiscountItem> items = new ArrayList<DiscountItem>();

    public DiscountAdapter2(Context context) {
        this.context = context;
    }

    public List<DiscountItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscountItem item = items.get(position);
        // Passing convertView along keeps row recycling working.
        return DiscountAdapter.bind(context, convertView, parent, item.image, item.info.name, item.info.discount,
                item.info.address);
    }
}
