/*
 * Builds a header of previous and next buttons around the year title, above a four-column grid of
 * month buttons. The shown year lives in one field that both kinds of button read. creatUi must
 * run before render or setYear, since setYear writes to the title view that creatUi creates.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Calendar;
import java.util.Locale;

/** A year's calendar ("emp-yearcalendar"): the year ("year", this year when none) with a button to
 *  the year before and after, and its twelve months. A month tapped becomes the value (yyyy-MM) and
 *  raises MODELIDonSelect(value); changing the year raises MODELIDonYearChange(year). */
public class NativeYearCalendar extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as the current year; render keeps it when the page gives no "year".
     */
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    private TextView title;

    public NativeYearCalendar(BaseActivity context) {
        super(context);
        setType("emp-yearcalendar");
    }

    @Override
    public void creatUi() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER);
        title = new TextView(context);
        head.addView(yearButton("<", -1));
        head.addView(title);
        head.addView(yearButton(">", 1));
        box.addView(head);
        GridLayout months = new GridLayout(context);
        months.setColumnCount(4);
        for (int m = 1; m <= 12; m++) {
            final int month = m;
            Button b = new Button(context);
            b.setText(String.valueOf(m));
            // The listener reads year at tap time, so after paging to another year a month gets
            // that year: year 5 and month 3 give "0005-03".
            b.setOnClickListener(v -> {
                setValue(String.format(Locale.ROOT, "%04d-%02d", year, month));
                fire("onSelect", getValue());
            });
            months.addView(b);
        }
        box.addView(months);
        setNativeWidget(box);
    }

    private Button yearButton(String text, int step) {
        Button b = new Button(context);
        b.setText(text);
        // Moves the year by step (-1 or 1) and updates the title, then reports the new year.
        b.setOnClickListener(v -> {
            setYear(String.valueOf(year + step));
            fire("onYearChange", getYear());
        });
        return b;
    }

    @Override
    public void render() {
        super.render();
        // A non-numeric "year" makes Integer.parseInt throw NumberFormatException.
        setYear(Tools.isStrEmpty(getProperty("year")) ? String.valueOf(year) : getProperty("year"));
    }

    public String getYear() {
        return String.valueOf(year);
    }

    public void setYear(String y) {
        // Because parsing comes first, a bad value leaves both year and title unchanged.
        year = Integer.parseInt(y);
        title.setText(y);
    }
}
