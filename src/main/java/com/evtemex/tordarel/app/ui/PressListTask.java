/*
 * Item click handler for the category popup of the discount list; it takes the tapped CategoryInfo
 * from "hyInfo", loads its sub-categories, and either chooses it or opens the sub-category popup.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A tapped category: "all" or one without sub-categories is chosen, else its sub-categories show. */
class PressListTask implements AdapterView.OnItemClickListener {
    private final DiscountListUI ui;
    private final List data;
    private final PopupWindow popup;
    private final View popupView;

    PressListTask(DiscountListUI ui, List data, PopupWindow popup, View popupView) {
        this.ui = ui;
        this.data = data;
        this.popup = popup;
        this.popupView = popupView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryInfo category = (CategoryInfo) ((Map) data.get(position)).get("hyInfo");
        List children = new ArrayList();
        // defaultCategory is compared by identity, so only that exact instance skips the loading;
        // children then stays empty and it is chosen directly.
        if (category != DiscountListUI.defaultCategory) {
            AppRepository.loadCategories(category, children, ui);
        }
        // A category with, say, two sub-categories opens the sub-category popup with popupView and
        // the current popup; with none, ui.category is set before selectCategory runs.
        if (children.isEmpty()) {
            ui.category = category;
            ui.selectCategory(category, popup);
        } else {
            ui.showSubCategoryPopup(category, popupView, popup);
        }
    }
}
