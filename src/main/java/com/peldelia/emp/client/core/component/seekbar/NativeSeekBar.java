/*
 * Wraps an Android SeekBar as a page widget. creatUi builds the bar with its listener, render
 * applies "max" and then "value", and getValue and setValue convert between progress and text.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.widget.SeekBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/** A slider ("emp-seekbar") from 0 to "max" (100); its value is where it stands. Letting go of it
 *  raises MODELIDonChange(value). */
public class NativeSeekBar extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeSeekBar(BaseActivity context) {
        super(context);
        setType("emp-seekbar");
    }

    @Override
    public void creatUi() {
        SeekBar bar = new SeekBar(context);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // Only the end of a drag fires, so one movement gives one event. Setting the
                // progress from code never reaches this method.
                fire("onChange", getValue());
            }
        });
        setNativeWidget(bar);
    }

    @Override
    public void render() {
        super.render();
        // max must be set before value, because SeekBar clamps progress to the current max. With
        // max "200" and value "150", the other order would leave the bar at 100.
        if (!Tools.isStrEmpty(getProperty("max"))) ((SeekBar) getNativeWidget()).setMax(Integer.parseInt(getProperty("max")));
        setValue(getProperty("value"));
    }

    @Override
    public String getValue() {
        return String.valueOf(((SeekBar) getNativeWidget()).getProgress());
    }

    @Override
    public void setValue(String value) {
        // Parsing as a float and then casting truncates, so "42.7" sets 42. An empty value keeps
        // the current progress.
        if (!Tools.isStrEmpty(value)) ((SeekBar) getNativeWidget()).setProgress((int) Float.parseFloat(value));
    }
}
