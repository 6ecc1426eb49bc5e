/*
 * Starts the client the way a user would and reads its pages for tests: start() builds the
 * launcher, accepts a pending privacy dialog and opens whatever activity the launcher then
 * started. Page scripts are copied from test resources into the installed-apps directory under the
 * program's own file names. Views are found by a depth-first walk from the page's main layout that
 * skips hidden branches. Only the main looper is idled, so callers must idle after actions before
 * reading views.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The EMP client from its start for tests: the launcher (whose privacy question the user agrees to),
 *  the page it opens, test pages installed where installed apps live (the program prefers them to the
 *  shipped ones), the views of a page. */
public final class EmpPages {
    private EmpPages() {
    }

    public static void removeInstalledApps() throws Exception {
        // Deletes the whole installed-apps directory, only when it exists.
        if (new java.io.File(ResourceManager.getInstAppDir()).exists()) FileUtil.deleteFile(ResourceManager.getInstAppDir());
    }

    /** the program's start: the launcher, the user's agreement where it asks, then the page activity it starts */
    public static ActivityController<? extends Activity> start() throws Exception {
        Activity launcher = launch();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Once the agreement is stored no dialog shows, and the latest dialog may be an old one,
        // hence the isShowing check.
        if (asked != null && asked.isShowing()) {
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Throws if the launcher started nothing.
        return open(Shadows.shadowOf(launcher).getNextStartedActivity());
    }

    /** the launcher, as the user taps the app's icon */
    static Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StartUpActivity.class));
        return Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
    }

    /** the page activity an intent starts */
    static ActivityController<? extends Activity> open(Intent next) throws Exception {
        // Loads the activity class named by the intent's component and runs it through create,
        // start and resume with that intent.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(EmpPages.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle();
        return page;
    }

    /** installs the test's page NAME as page PAGE.html of the entry app */
    public static void install(String name, String page) throws Exception {
        try (InputStream in = EmpPages.class.getResourceAsStream("/emp/" + name + ".js")) {
            // The program's own name conversion puts the file where it looks up PAGE.html under
            // app main.
            String path = ResourceManager.getInstAppDir() + "main/src/" + ResourceManager.convertHtmlFileName(page + ".html");
            assertTrue(FileUtil.write(path, in.readAllBytes()));
        }
    }

    public static void idle() {
        // Runs only tasks already due; delayed tasks need idleFor.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        // texts passes no type, so only the text list is filled.
        collect(((BaseActivity) a).getLl_main(), out, null, null);
        return out;
    }

    /** the shown views of a type, in page order */
    static <T extends View> List<T> all(Activity a, Class<T> type) {
        List<View> found = new ArrayList<>();
        // The text list is discarded here; only matching views are kept.
        collect(((BaseActivity) a).getLl_main(), new ArrayList<>(), type, found);
        List<T> out = new ArrayList<>();
        for (View v : found) out.add(type.cast(v));
        return out;
    }

    public static <T extends TextView> T find(Activity a, Class<T> type, String text) {
        for (T v : all(a, type)) {
            if (text.equals(v.getText().toString())) return v;
        }
        // The failure lists the page's visible texts to show what was there.
        throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\" in " + texts(a));
    }

    private static void collect(View v, List<String> texts, Class<?> type, List<View> found) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText counts as a TextView; empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (type != null && type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, type, found);
        }
    }
}
