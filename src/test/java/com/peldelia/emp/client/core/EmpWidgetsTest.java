/*
 * Checks the widgets that an EMP page script builds, started from the installed "widgets" app.
 * Each test finds a widget by type or text, acts on it as a user would, and reads the event text
 * that the script writes into the page's first text view. The tests cover spinners, choices, a
 * date picker, progress, tabs, lists, menus and dialogs. They also cover the finger-drawn gesture
 * and signature widgets, which are found among the page's model objects rather than by view type.
 */
package com.peldelia.emp.client.core;

import static com.peldelia.emp.client.core.EmpPages.all;
import static com.peldelia.emp.client.core.EmpPages.find;
import static com.peldelia.emp.client.core.EmpPages.idle;
import static com.peldelia.emp.client.core.EmpPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The widgets a page script makes (ModelFactory's models), shown from the EMP start and raising their
 *  events in the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class EmpWidgetsTest {
    private BaseActivity page;

    @Before
    public void openTheWidgetsPage() throws Exception {
        EmpPages.removeInstalledApps();
        EmpPages.install("widgets", "index");
        page = (BaseActivity) EmpPages.start().get();
    }

    private String out() {
        return texts(page).get(0).trim();
    }

    @Test
    public void formWidgetsShowTheirValuesAndRaiseOnChange() {
        Spinner spinner = all(page, Spinner.class).get(0);
        // The script selects item 1 at first, so choosing item 0 is a change that raises onChange.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        idle();
        assertEquals("spinner onChange r 0", out());

        find(page, RadioButton.class, "one").performClick();
        assertEquals("radio onChange one 0", out());
        find(page, CheckBox.class, "agree").performClick();
        assertEquals("check onChange true", out());
        Switch sw = all(page, Switch.class).get(0);
        assertTrue(sw.isChecked());
        sw.performClick();
        assertEquals("switch onChange false", out());

        find(page, TextView.class, "2024-02-03").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, picker.getDatePicker().getYear());
        // DatePicker months count from 0, so month 11 is December; the page reports 2025-12-24 and
        // shows it in place of 2024-02-03.
        picker.getDatePicker().updateDate(2025, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("date onChange 2025-12-24", out());
        assertTrue(texts(page).contains("2025-12-24"));

        ProgressBar bar = all(page, ProgressBar.class).get(0);
        assertEquals(3, bar.getProgress());
        // The button moves the bar from 3 to 7, and afterwards radio two is checked, replacing the
        // earlier click on one.
        find(page, Button.class, "progress").performClick();
        assertEquals(7, bar.getProgress());
        assertTrue(find(page, RadioButton.class, "two").isChecked());
    }

    @Test
    public void containersAndListsShowTheirPartsAndRaiseTheirEvents() {
        assertTrue(texts(page).contains("page one"));
        assertFalse(texts(page).contains("page two"));
        // Only the current tab's page is in the view tree, so switching to tab 1 swaps "page one"
        // for "page two".
        find(page, Button.class, "Second").performClick();
        assertEquals("tab onChange 1", out());
        assertTrue(texts(page).contains("page two"));
        assertFalse(texts(page).contains("page one"));

        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of("Tea", "Rice")));
        // the index-bar list orders its names by their spelling (Chinese ones in pinyin), others last
        int bo = shown.indexOf("Bo");
        assertEquals(List.of("Bo", "李娜", "张伟", "1st"), shown.subList(bo, bo + 4));
        find(page, Button.class, "buy").performClick();
        // The item's data may come back as its JSON or as "[object Object]"; replacing the JSON
        // lets either form pass.
        assertEquals("list onItemClick 0 buy [object Object]", out().replace("{\"title\":\"Tea\"}", "[object Object]"));

        ExpandableListView expand = all(page, ExpandableListView.class).get(0);
        expand.expandGroup(0);
        idle();
        // With group 0 expanded, row 0 is its header, row 1 its first child and row 2 its second,
        // so clicking row 2 raises onChildClick for group 0, child 1.
        expand.performItemClick(expand.getChildAt(2), 2, 0);
        assertTrue(out(), out().startsWith("expand onChildClick 0 1"));

        find(page, Button.class, "menu").performClick();
        idle();
        assertEquals("menu onOpen", out());

        // Month 7 in the year view, which shows 2020, selects 2020-07; ">" then moves the view on
        // to 2021.
        find(page, Button.class, "7").performClick();
        assertEquals("year onSelect 2020-07", out());
        find(page, Button.class, ">").performClick();
        assertTrue(texts(page).contains("2021"));

        find(page, Button.class, "dialog").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("dialog onCancel", out());
    }

    @Test
    public void aRefreshListAnswersAfterAPlainListIsShown() {
        assertTrue(texts(page).contains("Milk"));
        find(page, Button.class, "top").performClick();
        assertEquals("top {\"retCode\":\"1\",\"retMsg\":\"true\"}", out());
    }

    @Test
    public void drawingWidgetsTakeTheFingerAndSaveWhatWasDrawn() throws Exception {
        // The page's model objects are searched for the gesture model, whose native widget is the
        // view that takes the touches.
        View pad = page.getObjects().values().stream().filter(m -> m instanceof NativeGesturePassword).findFirst()
                .map(m -> ((NativeGesturePassword) m).getNativeWidget()).get();
        // The pad is a 3x3 grid and w and h are one cell. Numbering cells row by row from 1, the
        // finger goes down in cell 1, moves through cells 2 and 5 and lifts in cell 9, which gives
        // the pattern 1259.
        float w = pad.getWidth() / 3f, h = pad.getHeight() / 3f;
        touch(pad, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(pad, MotionEvent.ACTION_MOVE, w * 1.5f, h / 2);
        touch(pad, MotionEvent.ACTION_MOVE, w * 1.5f, h * 1.5f);
        touch(pad, MotionEvent.ACTION_UP, w * 2.5f, h * 2.5f);
        assertEquals("gesture onComplete 1259", out());

        View sign = page.getObjects().values().stream().filter(m -> m instanceof NativeSignature).findFirst()
                .map(m -> ((NativeSignature) m).getNativeWidget()).get();
        touch(sign, MotionEvent.ACTION_DOWN, 5, 5);
        touch(sign, MotionEvent.ACTION_UP, 40, 30);
        assertEquals("sign onSign", out());
        find(page, Button.class, "save").performClick();
        assertEquals("saved sd://sign.png", out());
        byte[] png = FileUtil.read(FileUtil.SDCardRoot + "sign.png");
        // A PNG file starts with one byte and then the letters PNG, so bytes 1 to 3 show that a
        // PNG was written.
        assertEquals("PNG", new String(png, 1, 3));
    }

    /**
     * Sends one touch straight to the view, with down and event time both now and no modifier
     * keys. It recycles the event and idles the main looper so the view's handlers and the script
     * run before the next step.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }
}
