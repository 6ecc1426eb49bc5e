/*
 * Adapter for the home discount list, backed by its own ArrayList and filled through addItem. Row
 * binding lives in the static bind method, which DiscountAdapter2 also calls, so both lists share
 * one row layout and the same view lookups.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of the discount home list: picture, name, discount and address. */
public class DiscountAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Owned here and returned live by getItems. Callers that change it must call
     * notifyDataSetChanged.
     */
    private final List<DiscountViewItem> items = new ArrayList<DiscountViewItem>();

    public DiscountAdapter(Context context) {
        this.context = context;
    }

    public List<DiscountViewItem> getItems() {
        return items;
    }

    public void addItem(DiscountViewItem item) {
        items.add(item);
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
        // The id is just the position, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscountViewItem item = items.get(position);
        // Every item needs a non-null info; a null image simply leaves the picture empty.
        return bind(context, convertView, parent, item.image, item.info.name, item.info.discount, item.info.address);
    }

    /**
     * Reuses the recycled view when one is given and inflates discount_list_item only when it is
     * null. Every call sets all four fields, so no old row content shows through.
     */
    static View bind(Context context, View view, ViewGroup parent, android.graphics.Bitmap image, String name,
            String discount, String address) {
        if (view == null) {
            // attachToRoot is false so the list can attach the row itself; the parent only
            // supplies layout params.
            view = LayoutInflater.from(context).inflate(R.layout.discount_list_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.discount_item_image)).setImageBitmap(image);
        ((TextView) view.findViewById(R.id.discount_item_name)).setText(name);
        ((TextView) view.findViewById(R.id.discount_item_discount)).setText(discount);
        ((TextView) view.findViewById(R.id.discount_item_address)).setText(address);
        return view;
    }
}
