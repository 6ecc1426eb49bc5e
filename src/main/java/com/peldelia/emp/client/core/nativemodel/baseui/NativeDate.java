/*
 * Date field model that keeps its value as text in yyyy-MM-dd form and edits it through the
 * platform date picker dialog. render fills in today when no value is given, and a date picked in
 * the dialog both becomes the new value and is reported to the page.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.DatePickerDialog;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.util.Calendar;
import java.util.Locale;

/** A date field ("emp-date"): it shows its value (yyyy-MM-dd, today when none is given, "emptyText"
 *  as hint); a tap opens the date dialog, and a date chosen there becomes the value and raises
 *  MODELIDonChange(value). */
public class NativeDate extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDate(BaseActivity context) {
        super(context);
        setType("emp-date");
    }

    @Override
    public void creatUi() {
        TextView field = new TextView(context);
        field.setOnClickListener(v -> open());
        setNativeWidget(field);
    }

    @Override
    public void render() {
        super.render();
        ((TextView) getNativeWidget()).setHint(getProperty("emptyText"));
        String value = getProperty("value");
        if (value == null) {
            Calendar c = Calendar.getInstance();
            // Calendar months start at 0, so month index 2 is written as "03"; month and day are
            // padded to two digits and the year to four.
            value = String.format(Locale.ROOT, "%04d-%02d-%02d",
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
        setValue(value);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        ((TextView) getNativeWidget()).setText(value == null ? "" : value);
    }

    /** opens the date dialog at the value's date */
    public void open() {
        Calendar c = Calendar.getInstance();
        String v = getValue();
        // Only four digits, a dash, one or two digits, a dash and one or two digits move the
        // dialog; any other value opens it at today.
        if (v != null && v.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] p = v.split("-");
            // Calendar keeps months from 0, so text month 3 becomes 2.
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        }
        new DatePickerDialog(context, (picker, y, m, d) -> {
            // The picker also reports a 0-based month, so the same +1 formatting keeps every value
            // in one form before onChange is raised.
            setValue(String.format(Locale.ROOT, "%04d-%02d-%02d", y, m + 1, d));
            fire("onChange", getValue());
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
