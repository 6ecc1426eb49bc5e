/*
 * Wraps an Android ProgressBar for a page model. creatUi builds the bar once and picks its style
 * from the type set before it. render then applies the "max" and "value" properties.
 * setProgressBarType must therefore be called before creatUi, because the style is fixed when the
 * bar is constructed.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.ProgressBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/** A progress bar ("emp-progress"): barType "circle" is a spinning wheel, any other a horizontal
 *  bar of "max" (100) steps whose value is the steps done. */
public class NativeProgress extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeProgress(BaseActivity context) {
        super(context);
        setType("emp-progress");
    }

    private String progressBarType;

    public void setProgressBarType(String progressBarType) {
        this.progressBarType = progressBarType;
    }

    @Override
    public void creatUi() {
        // A null type, or any value other than "circle", gives the horizontal bar. Only the circle
        // is indeterminate, so max and value do not show on it.
        boolean circle = "circle".equals(progressBarType);
        ProgressBar bar = new ProgressBar(context, null, circle ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(circle);
        setNativeWidget(bar);
    }

    @Override
    public void render() {
        super.render();
        // Max is applied before value because ProgressBar clamps progress to its max. With max 200
        // and value 150, the bar keeps 150. In the reverse order, the default max of 100 would cut
        // the value to 100.
        setMax(getProperty("max"));
        setValue(getProperty("value"));
    }

    public void setMax(String max) {
        if (!Tools.isStrEmpty(max)) ((ProgressBar) getNativeWidget()).setMax(Integer.parseInt(max));
    }

    @Override
    public String getValue() {
        return String.valueOf(((ProgressBar) getNativeWidget()).getProgress());
    }

    @Override
    public void setValue(String value) {
        // The value is parsed as a float and truncated, so "42.9" gives 42. A null or empty value
        // leaves the progress unchanged.
        if (!Tools.isStrEmpty(value)) ((ProgressBar) getNativeWidget()).setProgress((int) Float.parseFloat(value));
    }
}
