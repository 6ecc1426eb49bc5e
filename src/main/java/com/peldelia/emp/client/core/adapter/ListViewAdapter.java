package com.peldelia.emp.client.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;

import java.util.Map;

/** The rows of a NativeListView: one per item. Rows from the templates are not built yet (issue 4);
 *  a row shows its item's "text" (or the item). */
public class ListViewAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray items;
    private final JSONObject templates;
    private final String modelId;
    private final Map<String, String> onClickTags;
    private final NativeListView listView;

    public ListViewAdapter(Context context, JSONArray items, JSONObject templates, String modelId,
                           Map<String, String> onClickTags, NativeListView listView) {
        this.context = context;
        this.items = items;
        this.templates = templates;
        this.modelId = modelId;
        this.onClickTags = onClickTags;
        this.listView = listView;
    }

    @Override
    public int getCount() { return items == null ? 0 : items.size(); }

    @Override
    public Object getItem(int i) { return items.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextView t = view instanceof TextView ? (TextView) view : new TextView(context);
        Object item = items.get(i);
        t.setText(item instanceof JSONObject && ((JSONObject) item).containsKey("text")
                ? ((JSONObject) item).getString("text") : String.valueOf(item));
        return t;
    }
}
