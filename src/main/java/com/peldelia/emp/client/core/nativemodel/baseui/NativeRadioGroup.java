/*
 * Builds a RadioGroup whose buttons come from the items in render. The items array is kept so that
 * a checked button's position maps back to its item value. Checks made by setValue and taps made
 * by the user both pass through the one listener. That listener compares against the current
 * value, so only a real change raises onChange.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** One choice of several ("emp-radiogroup"): a radio button per item of "items" (texts or
 *  {text, value}), in a row when "layout" is HBox. Its value is the checked item's value; checking
 *  one raises MODELIDonChange(value, index). */
public class NativeRadioGroup extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    private JSONArray items = new JSONArray();

    public NativeRadioGroup(BaseActivity context) {
        super(context);
        setType("emp-radiogroup");
    }

    @Override
    public void creatUi() {
        RadioGroup group = new RadioGroup(context);
        // The null and isChecked guards skip calls that clear a check or report an unchecked
        // button. A button's index among the group's children equals its item index because render
        // adds the buttons in items order.
        group.setOnCheckedChangeListener((g, id) -> {
            View b = g.findViewById(id);
            if (b == null || !((RadioButton) b).isChecked()) return;
            int i = g.indexOfChild(b);
            String v = itemValue(items.get(i));
            // setValue calls super.setValue before group.check, so a check made by code finds its
            // value already stored and returns here without raising an event.
            if (v.equals(getValue())) return;
            NativeRadioGroup.super.setValue(v);
            fire("onChange", v, i);
        });
        setNativeWidget(group);
    }

    @Override
    public void render() {
        super.render();
        RadioGroup group = (RadioGroup) getNativeWidget();
        group.setOrientation("HBox".equals(getFinalProperty("layout")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        items = itemsProperty();
        for (int i = 0; i < items.size(); i++) {
            RadioButton b = new RadioButton(context);
            b.setId(View.generateViewId());
            b.setText(itemText(items.get(i)));
            group.addView(b);
        }
        setValue(getProperty("value"));
    }

    @Override
    public void setValue(String value) {
        // A null value, or one that matches no item, changes nothing. If two items share a value,
        // each match is checked in turn and the last one stays checked.
        for (int i = 0; value != null && i < items.size(); i++) {
            if (value.equals(itemValue(items.get(i)))) {
                super.setValue(value);
                RadioGroup group = (RadioGroup) getNativeWidget();
                group.check(group.getChildAt(i).getId());
            }
        }
    }
}
