package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.cyvinia.scan.manager.CyviniaManager;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        EmpPages.removeInstalledApps();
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
    public void firstStartAsksForThePrivacyAgreementAndOnceAgreedStartsTheSdks() throws Exception {
        CyviniaManager.INSTANCE.getConfig().setCodeName(""); // the scan SDK's setting, as this start makes it
        Activity launcher = EmpPages.launch();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议与隐私政策", Shadows.shadowOf(asked).getTitle().toString());
        assertNull(Shadows.shadowOf(launcher).getNextStartedActivity());
        assertEquals("", CyviniaManager.INSTANCE.getConfig().getCodeName());

        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{\"value\":\"true\"}", launcher.getSharedPreferences("appPrivacyAgreement", Context.MODE_PRIVATE)
                .getString("isFirstOpenApp", ""));
        assertEquals("YOUR_CYVINIA_CODE_NAME", CyviniaManager.INSTANCE.getConfig().getCodeName());
        assertEquals("com.peldelia.emp.client.core.activitys.Activity1",
                Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // the next start asks no more
        assertNotNull(Shadows.shadowOf(EmpPages.launch()).getNextStartedActivity());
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
        BaseActivity second = (BaseActivity) EmpPages.open(next).get();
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
        Activity missing = EmpPages.open(next).get();
        assertEquals(List.of("<", "页面未找到", "该页面未找到，请检查", "点击空白处返回上一页"), texts(missing));
    }

    private BaseActivity start() throws Exception {
        page = EmpPages.start();
        return (BaseActivity) page.get();
    }

    private static void install(String name) throws Exception {
        EmpPages.install(name, name);
    }

    private static void idle() {
        EmpPages.idle();
    }

    private static List<String> texts(Activity a) {
        return EmpPages.texts(a);
    }

    private static <T extends TextView> T find(Activity a, Class<T> type, String text) {
        return EmpPages.find(a, type, text);
    }
}
