/*
 * Shows an Android DatePicker as a page widget and exchanges its date as yyyy-MM-dd text. render
 * puts "value" in first and only then attaches the change listener, so the first render raises no
 * onChange.
 */
package com.peldelia.emp.client.core.datepicker;

import android.widget.DatePicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.util.Locale;

/** A date picker shown in the page ("emp-dateview"); its value is the date (yyyy-MM-dd). Turning to
 *  another date raises MODELIDonChange(value). */
public class NativeDateView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDateView(BaseActivity context) {
        super(context);
        setType("emp-dateview");
    }

    @Override
    public void creatUi() {
        setNativeWidget(new DatePicker(context));
    }

    @Override
    public void render() {
        super.render();
        DatePicker p = (DatePicker) getNativeWidget();
        setValue(getProperty("value"));
        p.setOnDateChangedListener((v, y, m, d) -> fire("onChange", getValue()));
    }

    @Override
    public String getValue() {
        DatePicker p = (DatePicker) getNativeWidget();
        // DatePicker months run from 0 to 11, hence the +1, and month 3 comes out as "03".
        // Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth());
    }

    @Override
    public void setValue(String value) {
        // Only four digits, a dash, one or two digits, a dash and one or two digits are accepted.
        // Anything else, null included, leaves the shown date as it is. Month 3 goes to the picker
        // as 2.
        if (value == null || !value.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return;
        String[] d = value.split("-");
        ((DatePicker) getNativeWidget()).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
    }
}
