/*
 * Wraps a Switch whose checked state is the model value. getValue reads that state straight from
 * the widget instead of storing it. render applies the text and the "checked" property, and the
 * setting flag keeps states set by code from raising onChange.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.Switch;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** An on/off switch ("emp-switch"); its value is "true" when on ("checked"). Switching raises
 *  MODELIDonChange("true"|"false"). */
public class NativeSwitchButton extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    /** set while the script sets the state, which raises no event */
    private boolean setting;

    public NativeSwitchButton(BaseActivity context) {
        super(context);
        setType("emp-switch");
    }

    @Override
    public void creatUi() {
        Switch s = new Switch(context);
        s.setOnCheckedChangeListener((b, on) -> { if (!setting) fire("onChange", String.valueOf(on)); });
        setNativeWidget(s);
    }

    @Override
    public void render() {
        super.render();
        String text = getProperty("text");
        if (text != null) ((Switch) getNativeWidget()).setText(text);
        setValue(getProperty("checked"));
    }

    @Override
    public String getValue() {
        return String.valueOf(((Switch) getNativeWidget()).isChecked());
    }

    @Override
    public void setValue(String value) {
        // A null value leaves the state unchanged. Any text other than "true", such as "1", turns
        // the switch off.
        if (value == null) return;
        // setChecked calls the listener synchronously, so the flag must be raised before it and
        // cleared after it.
        setting = true;
        ((Switch) getNativeWidget()).setChecked("true".equals(value));
        setting = false;
    }
}
