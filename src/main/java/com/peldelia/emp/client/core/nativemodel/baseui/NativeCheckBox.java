/*
 * Check box model whose native view reports the user's ticks to the page script, while changes the
 * script makes itself stay silent.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.CheckBox;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** A check box ("emp-checkbox") with a "text"; its value is "true" when checked ("checked"). A tick
 *  raises MODELIDonChange("true"|"false"). */
public class NativeCheckBox extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    /** set while the script sets the state, which raises no event */
    private boolean setting;

    public NativeCheckBox(BaseActivity context) {
        super(context);
        setType("emp-checkbox");
    }

    @Override
    public void creatUi() {
        CheckBox box = new CheckBox(context);
        // The listener reads the setting flag at the moment of the change, so only the user's
        // ticks raise onChange.
        box.setOnCheckedChangeListener((b, checked) -> { if (!setting) fire("onChange", String.valueOf(checked)); });
        setNativeWidget(box);
    }

    @Override
    public void render() {
        super.render();
        // Text and state are set after super.render because the box exists only once creatUi has
        // run inside it.
        setText(getProperty("text"));
        setChecked(getProperty("checked"));
    }

    public void setText(String text) {
        if (text != null) ((CheckBox) getNativeWidget()).setText(text);
    }

    public void setChecked(String checked) {
        if (checked == null) return;
        // The flag wraps the setChecked call, which runs the listener on the spot; the listener
        // then sees setting as true and stays quiet. Any value other than "true" unchecks the box.
        setting = true;
        ((CheckBox) getNativeWidget()).setChecked("true".equals(checked));
        setting = false;
    }

    @Override
    public String getValue() {
        // The value is read from the box rather than the stored field, so it always matches what
        // the user sees.
        return String.valueOf(((CheckBox) getNativeWidget()).isChecked());
    }

    @Override
    public void setValue(String value) {
        setChecked(value);
    }
}
