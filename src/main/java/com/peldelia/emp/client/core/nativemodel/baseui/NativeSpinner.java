/*
 * Shows the items in a drop-down Spinner and keeps the model value in step with the chosen item.
 * setItems rebuilds the adapter and resets the choice to the first item. setValue then selects the
 * matching item. The shown field remembers the position last set, so the selection callback can
 * tell a user's choice from one the code made.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.util.ArrayList;
import java.util.List;

/** A drop-down list ("emp-spinner") of "items" (texts or {text, value}); its value is the chosen
 *  item's value. Choosing another item raises MODELIDonChange(value, index). */
public class NativeSpinner extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    private JSONArray items = new JSONArray();
    /**
     * Position last chosen by code or by the user, or -1 when there are no items. onItemSelected
     * compares against it to drop callbacks for a selection that is already known.
     */
    private int shown = -1;

    public NativeSpinner(BaseActivity context) {
        super(context);
        setType("emp-spinner");
    }

    @Override
    public void creatUi() {
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Spinner also reports selections made by setAdapter and setSelection, and
                // those paths set shown first. For example, setValue picking position 2 sets shown
                // to 2, so the later callback with 2 returns here without firing.
                if (position == shown) return;
                shown = position;
                NativeSpinner.super.setValue(itemValue(items.get(position)));
                fire("onChange", getValue(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setNativeWidget(spinner);
    }

    @Override
    public void render() {
        super.render();
        setItems(getProperty("items"));
        setValue(getProperty("value"));
    }

    /** the items to choose from, a JSON array */
    public void setItems(String json) {
        // A null value gives an empty list. After setAdapter the spinner shows its first item,
        // which is why shown and the value are reset to item 0 below.
        items = json == null ? new JSONArray() : JSONArray.parseArray(json);
        List<String> texts = new ArrayList<>();
        for (Object o : items) texts.add(itemText(o));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) getNativeWidget()).setAdapter(adapter);
        shown = items.isEmpty() ? -1 : 0;
        super.setValue(items.isEmpty() ? null : itemValue(items.get(0)));
    }

    /** chooses the item with this value */
    @Override
    public void setValue(String value) {
        // A value that matches no item leaves the current choice as it was.
        for (int i = 0; value != null && i < items.size(); i++) {
            if (value.equals(itemValue(items.get(i)))) {
                shown = i;
                ((Spinner) getNativeWidget()).setSelection(i);
                super.setValue(value);
            }
        }
    }

    public String getSelectedIndex() {
        return String.valueOf(((Spinner) getNativeWidget()).getSelectedItemPosition());
    }
}
