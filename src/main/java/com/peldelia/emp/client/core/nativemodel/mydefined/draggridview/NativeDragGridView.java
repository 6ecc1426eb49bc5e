/*
 * Shows items in a GridView and lets the user reorder them with a long press followed by a
 * release. The long-click listener marks the dragged cell. The touch listener reads the drop
 * position on release, moves the item within the items array, and rebuilds the adapter through
 * show. The items array is the single source for both the displayed texts and the click payloads.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/** A grid whose cells can be moved ("emp-draggridview"): "items" (texts or {text, value}) in
 *  "numColumns" (4) columns. A tap raises MODELIDonItemClick(index, item); a cell held down and
 *  let go over another cell moves there, and the new order raises MODELIDonChange(items). */
public class NativeDragGridView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    private JSONArray items = new JSONArray();
    /**
     * Index of the cell being held, or -1 when no drag is pending. The long click sets it and the
     * next release clears it.
     */
    private int dragged = -1;

    public NativeDragGridView(BaseActivity context) {
        super(context);
        setType("emp-draggridview");
    }

    @Override
    public void creatUi() {
        GridView grid = new GridView(context);
        grid.setOnItemClickListener((p, v, i, id) -> fire("onItemClick", i, items.get(i)));
        grid.setOnItemLongClickListener((p, v, i, id) -> {
            dragged = i;
            return true;
        });
        grid.setOnTouchListener((v, e) -> {
            // Returning false for other events leaves scrolling and taps to the GridView's own
            // handling.
            if (e.getAction() != MotionEvent.ACTION_UP || dragged < 0) return false;
            int to = grid.pointToPosition((int) e.getX(), (int) e.getY());
            int from = dragged;
            dragged = -1;
            // A release outside any cell gives -1, and a release on the same cell is not a move;
            // either way the drag simply ends.
            if (to < 0 || to == from) return false;
            // Removing and then inserting shifts the cells in between. For example, [a,b,c,d]
            // moved from 0 to 2 becomes [b,c,a,d].
            items.add(to, items.remove(from));
            show();
            fire("onChange", items.toJSONString());
            return true;
        });
        setNativeWidget(grid);
    }

    @Override
    public void render() {
        super.render();
        String columns = getFinalProperty("numColumns");
        ((GridView) getNativeWidget()).setNumColumns(Tools.isStrEmpty(columns) ? 4 : Integer.parseInt(columns));
        setItems(itemsProperty().toJSONString());
    }

    public void setItems(String json) {
        items = JSONArray.parseArray(json);
        show();
    }

    public String getItems() {
        return items.toJSONString();
    }

    private void show() {
        List<String> texts = new ArrayList<>();
        for (Object o : items) texts.add(itemText(o));
        ((GridView) getNativeWidget()).setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
    }
}
