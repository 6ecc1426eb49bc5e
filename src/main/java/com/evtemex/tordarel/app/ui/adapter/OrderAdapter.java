/*
 * Adapter for an order list of OrderItem2 entries added one at a time, drawn with the platform
 * two-line layout. Each row gets its own click handler that passes its item to the listener set
 * through setOnOrderClickListener, so the list view's own item clicks are not used.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows of the discount order list: merchant, then order number, time and state; a tap opens it. */
public class OrderAdapter extends BaseAdapter {
    /** Told when an order row is tapped. */
    public interface OnOrderClickListener {
        void onOrderClick(OrderItem2 item);
    }

    private final Context context;
    private final List<OrderItem2> items = new ArrayList<OrderItem2>();
    /**
     * May be null or set later; taps made while it is null do nothing.
     */
    private OnOrderClickListener listener;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    public void addItem(OrderItem2 item) {
        items.add(item);
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        final OrderItem2 item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.order.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                item.order.orderNo + "  " + item.order.orderTime + "  " + item.order.status);
        // A new handler is made on each bind and captures this row's item, so a recycled row never
        // reports the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding is still used.
                if (listener != null) {
                    listener.onOrderClick(item);
                }
            }
        });
        return view;
    }
}
