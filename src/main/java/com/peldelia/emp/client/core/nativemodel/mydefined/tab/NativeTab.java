/*
 * Builds a vertical box with a button bar above a FrameLayout. The FrameLayout holds the pages and
 * is the view group that receives children. render creates one weighted button per item and then
 * applies the selection. setValue shows only the chosen page and marks its button, and the
 * selected field is the only record of the current tab.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/** Tabs ("emp-tab"): a bar with a button per title of "items", over the children, one child per
 *  tab, of which only the chosen one shows. Its value is the chosen tab's index ("selectedIndex",
 *  0); choosing a tab raises MODELIDonChange(index). */
public class NativeTab extends BaseContainerUIModel {
    private static final long serialVersionUID = 1L;
    private LinearLayout bar;
    private FrameLayout pages;
    private int selected;

    public NativeTab(BaseActivity context) {
        super(context);
        setType("emp-tab");
    }

    @Override
    public void creatUi() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        bar = new LinearLayout(context);
        pages = new FrameLayout(context);
        box.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the pages all the room left below the bar.
        box.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setViewGroup(pages);
        setNativeWidget(box);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
        // Every page fills the frame, so the pages overlap and visibility decides which one shows.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void render() {
        super.render();
        JSONArray items = itemsProperty();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            Button b = new Button(context);
            b.setAllCaps(false);
            b.setText(itemText(items.get(i)));
            b.setOnClickListener(v -> {
                // A tap on the tab already chosen does nothing and raises no event.
                if (index == selected) return;
                setValue(String.valueOf(index));
                fire("onChange", index);
            });
            // Equal weights split the bar's width evenly among the buttons.
            bar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setValue(Tools.isStrEmpty(getProperty("selectedIndex")) ? "0" : getProperty("selectedIndex"));
    }

    @Override
    public String getValue() {
        return String.valueOf(selected);
    }

    /** shows tab INDEX */
    @Override
    public void setValue(String index) {
        if (Tools.isStrEmpty(index)) return;
        // A non-numeric index makes parseInt throw. An index out of range, such as 5 with 3 tabs,
        // hides every page and unselects every button.
        selected = Integer.parseInt(index);
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).setVisibility(i == selected ? View.VISIBLE : View.GONE);
        for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setSelected(i == selected);
    }
}
