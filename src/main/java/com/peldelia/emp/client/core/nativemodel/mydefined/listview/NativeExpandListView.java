/*
 * Turns the items JSON into the group and row maps that SimpleExpandableListAdapter expects. The
 * parsed array is kept so click handlers can return the original row item. render passes the items
 * property through setItems, which can also be called to replace the list. expandGroup and
 * collapseGroup take group indexes as strings.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A list of groups that open to their rows ("emp-expandlistview"): "items" is a JSON array of
 *  {text, children:[texts or {text, value}]}. A tap on a row raises
 *  MODELIDonChildClick(group, row, item); a tap on a group MODELIDonGroupClick(group). */
public class NativeExpandListView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    private JSONArray items = new JSONArray();

    public NativeExpandListView(BaseActivity context) {
        super(context);
        setType("emp-expandlistview");
    }

    @Override
    public void creatUi() {
        ExpandableListView list = new ExpandableListView(context);
        list.setOnGroupClickListener((p, v, group, id) -> {
            fire("onGroupClick", group);
            // Returning false lets the list expand or collapse the group as usual after the event.
            return false;
        });
        list.setOnChildClickListener((p, v, group, row, id) -> {
            // The row is read from the stored JSON, so a row given as {text, value} is sent whole,
            // not just its text.
            fire("onChildClick", group, row, items.getJSONObject(group).getJSONArray("children").get(row));
            // Returning true marks the row tap as handled.
            return true;
        });
        setNativeWidget(list);
    }

    @Override
    public void render() {
        super.render();
        setItems(itemsProperty().toJSONString());
    }

    public void setItems(String json) {
        items = JSONArray.parseArray(json);
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> rows = new ArrayList<>();
        for (int g = 0; g < items.size(); g++) {
            JSONObject group = items.getJSONObject(g);
            // Each group and row becomes a one-entry map under "text", the only key the adapter
            // binds to text1.
            groups.add(Collections.singletonMap("text", group.getString("text")));
            List<Map<String, String>> r = new ArrayList<>();
            JSONArray children = group.getJSONArray("children");
            // A group without a children array gets an empty row list, so it still shows but opens
            // to nothing.
            for (int i = 0; children != null && i < children.size(); i++) r.add(Collections.singletonMap("text", itemText(children.get(i))));
            rows.add(r);
        }
        String[] from = {"text"};
        int[] to = {android.R.id.text1};
        ((ExpandableListView) getNativeWidget()).setAdapter(new SimpleExpandableListAdapter(context,
                groups, android.R.layout.simple_expandable_list_item_1, from, to,
                rows, android.R.layout.simple_list_item_1, from, to));
    }

    public String getItems() {
        return items.toJSONString();
    }

    /**
     * A non-numeric group string makes Integer.parseInt throw NumberFormatException.
     */
    public void expandGroup(String group) {
        ((ExpandableListView) getNativeWidget()).expandGroup(Integer.parseInt(group));
    }

    public void collapseGroup(String group) {
        ((ExpandableListView) getNativeWidget()).collapseGroup(Integer.parseInt(group));
    }
}
