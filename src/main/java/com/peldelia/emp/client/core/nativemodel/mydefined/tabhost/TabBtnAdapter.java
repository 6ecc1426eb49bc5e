/*
 * Supplies one centred TextView per tab item to an adapter view. All cells share the same style,
 * and only the cell at the focus index gets a background. setFocus stores the index and asks for a
 * redraw, so getView restyles every cell on the next pass.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

/** The buttons of a tab bar: one per tab item (its "title"), in the text colour and size; the focused
 *  one on the selected background (the image, else the colour). */
public class TabBtnAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray items;
    private final String imageUrl, color, textColor, textSize;
    /**
     * Index of the highlighted tab, 0 until setFocus is called. An index outside the items
     * highlights nothing.
     */
    private int focus;

    public TabBtnAdapter(Context context, JSONArray items, String imageUrl, String color, String textColor, String textSize) {
        this.context = context;
        this.items = items;
        this.imageUrl = imageUrl;
        this.color = color;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public void setFocus(int index) {
        focus = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return items == null ? 0 : items.size(); }

    @Override
    public Object getItem(int i) { return items.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Recycled views are reused, so every style is applied again. The background is cleared
        // first so a cell that lost focus does not keep the old highlight.
        TextView t = view instanceof TextView ? (TextView) view : new TextView(context);
        t.setGravity(Gravity.CENTER);
        // Each item must be a JSON object. A missing title reaches setText as null, which TextView
        // shows as empty.
        t.setText(items.getJSONObject(i).getString("title"));
        if (!Tools.isStrEmpty(textColor)) t.setTextColor(Tools.parseColor(textColor));
        if (!Tools.isStrEmpty(textSize)) t.setTextSize(Float.parseFloat(textSize));
        t.setBackground(null);
        if (i != focus) return t;
        if (!Tools.isStrEmpty(imageUrl)) ImageUtil.getIImageCache(context).setViewsBackGround(t, imageUrl);
        else if (!Tools.isStrEmpty(color)) t.setBackgroundColor(Tools.parseColor(color));
        return t;
    }
}
