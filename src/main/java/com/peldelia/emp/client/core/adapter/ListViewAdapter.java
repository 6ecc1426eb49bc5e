/*
 * Each call to getView builds a fresh row tree from a template and fills its tagged widgets from
 * the item before rendering. It then registers the widgets as page objects and attaches tap
 * handlers. The passed-in recycled view is not used. The adapter holds its items, templates and
 * click tags without copying them, so later changes to the list show on the next redraw.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a NativeListView: one per item, each made from a template, a page tree ({modelId,
 * content, children}) of "templates" by the item's "template" name (else the first template). A
 * widget of the template with a "tag" shows the item's field of that name (a text is its value, an
 * object its properties), and is the page's object TAG + row. A tap on a tagged widget named in
 * onClickTags raises LISTMODELIDonItemClick(row, tag, item). Without templates a row shows the item's
 * "text".
 */
public class ListViewAdapter extends BaseAdapter {
    private final BaseActivity context;
    private final JSONArray items;
    private final JSONObject templates;
    private final String modelId;
    private final Map<String, String> onClickTags;
    private final NativeListView listView;

    public ListViewAdapter(BaseActivity context, JSONArray items, JSONObject templates, String modelId,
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

    /**
     * The row id is simply the position.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(final int row, View view, ViewGroup parent) {
        Object item = items.get(row);
        // An item that is not an object gets empty fields. It therefore uses the first template,
        // or, without templates, shows String.valueOf(item); for example, the item 5 shows "5".
        JSONObject fields = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
        // Example: with templates {a, b}, the item {"template":"b"} uses b. The item {} uses
        // getString("template") = null, which is not a key, so it uses the first key in the map's
        // iteration order.
        JSONObject template = templates == null || templates.isEmpty() ? null
                : templates.getJSONObject(templates.containsKey(fields.getString("template")) ? fields.getString("template")
                : templates.keySet().iterator().next());
        if (template == null) {
            TextView t = new TextView(context);
            t.setText(fields.containsKey("text") ? fields.getString("text") : String.valueOf(item));
            return t;
        }
        HashMap<String, BaseWidgetModel> tagged = new HashMap<>();
        // createListviewUIModel fills tagged with the template's widgets by their tag. Those
        // widgets are the only ones the item's fields reach.
        INativeUIModel rowModel = context.createListviewUIModel(template, null, tagged, new HashMap<String, ArrayList<BaseWidgetModel>>());
        for (Map.Entry<String, BaseWidgetModel> e : tagged.entrySet()) {
            final String tag = e.getKey();
            BaseWidgetModel w = e.getValue();
            Object v = fields.get(tag);
            // An object value is merged into the widget's properties, so keys it lacks keep the
            // template's values. Any other non-null value becomes "value" as text. A missing field
            // leaves the template's default.
            if (v instanceof JSONObject) w.getProperties().putAll((JSONObject) v);
            else if (v != null) w.setProperty("value", String.valueOf(v));
            // Example: tag "name" in row 3 is registered as "name3". Building the same row again
            // replaces that entry with the new widget.
            context.getObjects().put(tag + row, w);
        }
        // The layout params are set before render, so the rendered row spans the list's width and
        // wraps its content's height.
        rowModel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rowModel.render();
        // Tap handlers are attached only after render, because the native widgets exist only once
        // the row is rendered.
        for (Map.Entry<String, BaseWidgetModel> e : tagged.entrySet()) {
            final String tag = e.getKey();
            if (onClickTags != null && onClickTags.containsKey(tag) && e.getValue().getNativeWidget() != null) {
                // items.get(row) is read at tap time, so the event carries the item as it is then.
                e.getValue().getNativeWidget().setOnClickListener(v -> EventManager.callBack(context, modelId + "onItemClick", row, tag, items.get(row)));
            }
        }
        return rowModel.getNativeWidget();
    }
}
