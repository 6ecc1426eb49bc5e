package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The EMP client from its start: the launcher StartUpActivity opens the entry page of the entry app
 * in Activity1, whose script the Rhino engine runs into native widgets. Tests that need other pages
 * install them where installed apps live (the program prefers them to the shipped ones).
 */
@RunWith(RobolectricTestRunner.class)
public class EmpClientTest {
    private ActivityController<? extends Activity> page;

    @Before
    public void noInstalledApps() throws Exception {
        if (new java.io.File(ResourceManager.getInstAppDir()).exists()) FileUtil.deleteFile(ResourceManager.getInstAppDir());
    }

    @Test
    public void launcherOpensTheEntryPageWithPanelLabelsFieldAndButton() throws Exception {
        BaseActivity first = start();
        assertEquals("com.peldelia.emp.client.core.activitys.Activity1", first.getClass().getName());
        assertEquals(List.of("EMP", "Hello", "OK"), texts(first));
        EditText field = find(first, EditText.class, "");
        assertEquals("Your name", field.getHint().toString());
        assertNotNull(find(first, Button.class, "OK"));
    }

    @Test
    public void buttonClickRunsItsScriptWhichChangesALabel() throws Exception {
        BaseActivity first = start();
        find(first, EditText.class, "").setText("Ann");
        find(first, Button.class, "OK").performClick();
        assertTrue(texts(first).contains("Hello, Ann"));
    }

    @Test
    public void goToOpensTheNextSlotAndBackFiresOnBack() throws Exception {
        install("index");
        install("second");
        BaseActivity first = start();
        find(first, Button.class, "go").performClick();
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals("com.peldelia.emp.client.core.activitys.Activity2", next.getComponent().getClassName());
        BaseActivity second = (BaseActivity) Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        assertTrue(texts(second).contains("from index"));

        find(second, Button.class, "back").performClick();
        Intent back = Shadows.shadowOf(second).getNextStartedActivity();
        assertEquals(first.getClass().getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        page.newIntent(back);
        idle();
        assertTrue(texts(first).contains("back yes"));
    }

    @Test
    public void toastAndAlertShow() throws Exception {
        install("index");
        BaseActivity first = start();
        find(first, Button.class, "toast").performClick();
        assertEquals("toasted", ShadowToast.getTextOfLatestToast());
        find(first, Button.class, "alert").performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("alerted", Shadows.shadowOf(alert).getMessage().toString());
    }

    @Test
    public void setIntervalTicksUntilClearedAndPauseFiresOnce() throws Exception {
        install("index");
        BaseActivity first = start();
        find(first, Button.class, "timers").performClick();
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        List<String> shown = texts(first);
        assertTrue(shown.toString(), shown.contains("ticks 3"));
        assertTrue(shown.toString(), shown.contains("paused"));
    }

    @Test
    public void messageBroadcastReachesOnMsgReceive() throws Exception {
        install("index");
        BaseActivity first = start();
        first.sendBroadcast(new Intent("com.peldelia.mobile.msg.broadcast").setPackage(first.getPackageName())
                .putExtra("type", "news").putExtra("args", "hello"));
        idle();
        assertTrue(texts(first).contains("news: hello"));
    }

    @Test
    public void screenOnAndOffReachTheirOwnEvents() throws Exception {
        install("index");
        BaseActivity first = start();
        first.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(texts(first).contains("screen off"));
        first.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(texts(first).contains("screen on"));
    }

    @Test
    public void aPageThatDoesNotExistShowsTheNotFoundPage() throws Exception {
        install("index");
        BaseActivity first = start();
        find(first, Button.class, "missing").performClick();
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        Activity missing = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        assertEquals(List.of("<", "页面未找到", "该页面未找到，请检查", "点击空白处返回上一页"), texts(missing));
    }

    /** the program's start: the launcher, then the page activity it starts */
    private BaseActivity start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), StartUpActivity.class));
        Activity launcher = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        page = Robolectric.buildActivity(getClass().getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle();
        return (BaseActivity) page.get();
    }

    /** installs the test's page NAME as page NAME.html of the entry app */
    private static void install(String name) throws Exception {
        try (InputStream in = EmpClientTest.class.getResourceAsStream("/emp/" + name + ".js")) {
            String path = ResourceManager.getInstAppDir() + "main/src/" + ResourceManager.convertHtmlFileName(name + ".html");
            assertTrue(FileUtil.write(path, in.readAllBytes()));
        }
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(((BaseActivity) a).getLl_main(), out, null, null);
        return out;
    }

    private static <T extends TextView> T find(Activity a, Class<T> type, String text) {
        List<View> found = new ArrayList<>();
        collect(((BaseActivity) a).getLl_main(), new ArrayList<>(), type, found);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) return type.cast(v);
        }
        throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\" in " + texts(a));
    }

    private static void collect(View v, List<String> texts, Class<?> type, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (type != null && type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, type, found);
        }
    }
}
