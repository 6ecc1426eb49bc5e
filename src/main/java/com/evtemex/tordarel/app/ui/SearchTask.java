/*
 * Item listener for a popup list of sub-categories.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evtemex.tordarel.app.model.CategoryInfo;

import java.util.List;
import java.util.Map;

/** A tapped sub-category is chosen: the list reloads with it. */
class SearchTask implements AdapterView.OnItemClickListener {
    private final DiscountListUI ui;
    private final List data;
    private final PopupWindow popup;

    SearchTask(DiscountListUI ui, List data, PopupWindow popup) {
        this.ui = ui;
        this.data = data;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each entry of data is a Map whose "hyInfo" value is the CategoryInfo for that position.
        CategoryInfo category = (CategoryInfo) ((Map) data.get(position)).get("hyInfo");
        // The choice is stored on the screen's category field and then passed on, with the popup,
        // to selectCategory.
        ui.category = category;
        ui.selectCategory(category, popup);
    }
}
