/*
 * Drives the client through Robolectric from the launcher onward. Each test may install test pages
 * through EmpPages, then starts the entry page and presses widgets found by their text. It then
 * checks the shown texts, started intents, toasts, dialogs, saved files or notifications. The page
 * field keeps the controller of the started activity so later steps can push a new intent or a
 * configuration change into that same instance. The server field holds a local HTTP server that
 * the after-method stops, and many checks read the first text on the page through out.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.activitys.TransationActivity;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.core.nativeui.CameraManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.tordarel.mobile.client.media.FrontReceiver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import com.cyvinia.scan.manager.CyviniaManager;
import java.time.Duration;
import java.util.List;
import org.junit.After;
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
    /**
     * Set by start(); later steps use it to deliver a back intent or a configuration change to the
     * activity that is already running.
     */
    private ActivityController<? extends Activity> page;
    /**
     * Set only by serve, so it stays null in tests without a server, which is why stopServer
     * checks it first.
     */
    private HttpServer server;

    @Before
    public void noInstalledApps() throws Exception {
        // Runs before every test so pages installed by one test cannot replace the shipped entry
        // page in the next.
        EmpPages.removeInstalledApps();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void launcherOpensTheEntryPageWithPanelLabelsFieldAndButton() throws Exception {
        // With nothing installed, the shipped entry page opens in Activity1 and shows EMP, Hello
        // and OK in that order.
        BaseActivity first = start();
        assertEquals("com.peldelia.emp.client.core.activitys.Activity1", first.getClass().getName());
        assertEquals(List.of("EMP", "Hello", "OK"), texts(first));
        // The name field has no text of its own, so it is looked up by the empty string and
        // identified by its hint.
        EditText field = find(first, EditText.class, "");
        assertEquals("Your name", field.getHint().toString());
        assertNotNull(find(first, Button.class, "OK"));
    }

    @Test
    public void firstStartAsksForThePrivacyAgreementAndOnceAgreedStartsTheSdks() throws Exception {
        // Resets the scan SDK's code name to empty so the later check can tell whether agreeing
        // set it.
        CyviniaManager.INSTANCE.getConfig().setCodeName(""); // the scan SDK's setting, as this start makes it
        // Before any agreement the launcher only shows the agreement dialog: it starts no page and
        // leaves the SDK setting empty.
        Activity launcher = EmpPages.launch();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议与隐私政策", Shadows.shadowOf(asked).getTitle().toString());
        assertNull(Shadows.shadowOf(launcher).getNextStartedActivity());
        assertEquals("", CyviniaManager.INSTANCE.getConfig().getCodeName());

        // Agreeing stores the flag as a small JSON value under isFirstOpenApp, sets the SDK's code
        // name, and only then starts Activity1.
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the effects of the click are in place before
        // the checks.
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
        // The button's script builds the greeting from the field, so typing Ann yields Hello, Ann.
        find(first, EditText.class, "").setText("Ann");
        find(first, Button.class, "OK").performClick();
        assertTrue(texts(first).contains("Hello, Ann"));
    }

    @Test
    public void goToOpensTheNextSlotAndBackFiresOnBack() throws Exception {
        // Installs the index and second test pages under their own names, so index replaces the
        // shipped entry page.
        install("index");
        install("second");
        BaseActivity first = start();
        // Going to another page opens the next numbered slot, Activity2 after Activity1, and
        // EmpPages.open builds that activity from the started intent.
        find(first, Button.class, "go").performClick();
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals("com.peldelia.emp.client.core.activitys.Activity2", next.getComponent().getClassName());
        BaseActivity second = (BaseActivity) EmpPages.open(next).get();
        assertTrue(texts(second).contains("from index"));

        // Back targets the earlier slot with CLEAR_TOP, so the first activity is reused rather
        // than created again. Feeding the intent through page.newIntent lets its back handler
        // write back yes.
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
        // Sleeps in real time, then advances the main looper's clock by one simulated second;
        // after both, the page must show ticks 3 and paused.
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
        // The broadcast is limited to this package, and its type and args extras reach the page's
        // message handler, which shows them as type: args.
        first.sendBroadcast(new Intent("com.peldelia.mobile.msg.broadcast").setPackage(first.getPackageName())
                .putExtra("type", "news").putExtra("args", "hello"));
        idle();
        assertTrue(texts(first).contains("news: hello"));
    }

    @Test
    public void screenOnAndOffReachTheirOwnEvents() throws Exception {
        install("index");
        BaseActivity first = start();
        // Screen off and screen on are separate events, so each is sent and checked in turn for
        // its own text.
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
        // The native not-found page shows a back mark and three fixed texts, in this order.
        assertEquals(List.of("<", "页面未找到", "该页面未找到，请检查", "点击空白处返回上一页"), texts(missing));
    }

    @Test
    public void anEmptyNameGreetsWithNothingAfterTheComma() throws Exception {
        BaseActivity first = start();
        // With the field left empty the greeting keeps its comma and space and ends there.
        find(first, Button.class, "OK").performClick();
        assertTrue(texts(first).toString(), texts(first).contains("Hello, "));
    }

    @Test
    public void turningTheDeviceKeepsThePageAndTellsItsOrientation() throws Exception {
        installClient();
        BaseActivity first = start();
        // Switches the environment to landscape and delivers the change. The same activity
        // instance must survive, and the page reports the landscape constant.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(first.getResources().getConfiguration());
        assertSame(first, page.get());
        assertEquals("turned " + Configuration.ORIENTATION_LANDSCAPE, out(first));
    }

    @Test
    public void theShippedAppIsListedAndIsTheCurrentOne() throws Exception {
        installClient();
        BaseActivity first = start();
        // With only the shipped app installed, the apps script prints apps EMP main, the last word
        // marking it as current.
        find(first, Button.class, "apps").performClick();
        assertEquals("apps EMP main", out(first));
    }

    @Test
    public void aSavedClientConfigurationIsTheAppsOwnFileAndReadAtTheNextStart() throws Exception {
        installClient();
        BaseActivity first = start();
        // Saving writes client.json to the app's private files directory and not to the package's
        // folder on the SD card. ConfigManager.init then reads the token t-7 back, as a fresh
        // start would.
        find(first, Button.class, "keep token").performClick();
        assertEquals("kept t-7", out(first));
        assertFalse(new File(ResourceManager.getSdcarDir() + "emp/" + first.getPackageName() + "/client.json").exists());
        assertTrue(new File(first.getFilesDir(), "client.json").exists());
        ConfigManager.init();
        assertEquals("t-7", ConfigManager.getClientConfig().getNotifyToken());
    }

    @Test
    public void aPageWithAPictureFromAServerOpensAndShowsIt() throws Exception {
        // Serves a 6x3 red PNG at /dot.png, and the image test page is installed as the entry page
        // so it requests that picture on start.
        serve("/dot.png", png(6, 3));
        EmpPages.install("image", "index");
        BaseActivity first = start();
        assertEquals(List.of("picture"), texts(first));
        ImageView image = EmpPages.all(first, ImageView.class).get(0);
        // The picture arrives asynchronously, so this polls up to 100 times 50 ms apart (about 5
        // s), idling the looper each round, until the corner pixel is red.
        for (int i = 0; i < 100 && corner(image) != Color.RED; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Color.RED, corner(image));
    }

    @Test
    public void aPanelThatHidesItsOverflowShowsItsContent() throws Exception {
        // Installs the overflow test page as the entry page; its text inside must still be shown
        // even though the panel hides overflow.
        EmpPages.install("overflow", "index");
        BaseActivity first = start();
        assertTrue(texts(first).toString(), texts(first).contains("inside"));
    }

    @Test
    public void anAnswerThatIsOneArrayReachesThePageAsOneArgument() throws Exception {
        // The answer body is one JSON array. The page must receive it as a single argument, so it
        // reports 1 and the items joined as 1011+3511.
        serve("/ids", "[\"1011\",\"3511\"]".getBytes(StandardCharsets.UTF_8));
        installClient();
        BaseActivity first = start();
        find(first, Button.class, "ajax").performClick();
        // out reads none until the answer arrives, so this polls the same way as the picture test.
        for (int i = 0; i < 100 && out(first).equals("none"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("ajax 1 1011+3511", out(first));
    }

    @Test
    public void theCameraViewSavesItsPictureAndTellsThePage() throws Exception {
        installClient();
        BaseActivity first = start();
        // the device makes the preview's surface, and the camera focuses
        SurfaceView view = EmpPages.all(first, SurfaceView.class).get(0);
        // Robolectric creates no surface on its own, so each holder callback is told the surface
        // exists, which lets the camera preview start.
        for (SurfaceHolder.Callback c : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        find(first, Button.class, "shoot").performClick();
        // CameraManager exposes the open camera in a field; firing its auto-focus callback with
        // success lets the shot proceed.
        Camera camera = CameraManager.get().camera;
        Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
        assertEquals("picture photos/a.jpg", out(first));
        // The picture is saved under the app's resources as photos/a.jpg, and the page is told
        // that same relative path.
        assertTrue(new File(ResourceManager.getResourcePathFormRes("photos/a.jpg")).exists());
    }

    @Test
    public void aPictureFromTheAlbumIsScaledToTheAskedWidth() throws Exception {
        installClient();
        BaseActivity first = start();
        // Writes an 8x6 JPEG under the SD-card root's DCIM folder to act as the picture picked
        // from the album.
        File picked = new File(FileUtil.SDCardRoot + "DCIM/IMG_1.jpg");
        picked.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        find(first, Button.class, "album").performClick();
        Intent pick = Shadows.shadowOf(first).getNextStartedActivityForResult().intent;
        // Answers the pick request with the file's URI. The page asks for width 4, so the copy in
        // mobile/temp gets the suffix _4 and decodes 4 pixels wide.
        Shadows.shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals("album sd://mobile/temp/IMG_1_4.jpg", out(first));
        assertEquals(4, BitmapFactory.decodeFile(FileUtil.SDCardRoot + "mobile/temp/IMG_1_4.jpg").getWidth());
    }

    @Test
    public void aPushMessageOpensItsPageWithItsValuesAndOneWithoutAnAppIsNotTaken() throws Exception {
        installClient();
        EmpPages.install("client", "msg");
        BaseActivity first = start();
        NotificationManager nm = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
        // This push carries no appId, so no notification may be posted.
        Robolectric.buildService(PushService.class, new Intent(first, PushService.class).putExtra("msgType", "bare")
                .putExtra("url", "/msg.html").putExtra("content", "no app")).create().startCommand(0, 1);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());

        // With appId main a notification is posted. Its tap intent opens MessageActivity, which
        // forwards to /msg.html, and that page shows the type and extra as opened by news x1.
        Robolectric.buildService(PushService.class, new Intent(first, PushService.class).putExtra("msgType", "news")
                .putExtra("appId", "main").putExtra("url", "/msg.html").putExtra("content", "fresh").putExtra("extra", "x1"))
                .create().startCommand(0, 2);
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity message = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        BaseActivity opened = (BaseActivity) EmpPages.open(Shadows.shadowOf(message).getNextStartedActivity()).get();
        assertEquals("opened by news x1", out(opened));
    }

    @Test
    public void theDeepLinkFromTheBackgroundOpensTheTransitScreen() throws Exception {
        BaseActivity first = start();
        // the program's process is in the background
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(first.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) first.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(away));
        // The receiver then starts an intent that the package manager resolves to
        // TransationActivity, and that activity is already finishing once setup ends.
        new FrontReceiver().onReceive(first, new Intent());
        Intent deep = Shadows.shadowOf(first).getNextStartedActivity();
        ResolveInfo to = first.getPackageManager().resolveActivity(deep, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(TransationActivity.class.getName(), to.activityInfo.name);
        assertTrue(Robolectric.buildActivity(TransationActivity.class, deep).setup().get().isFinishing());
    }

    @Test
    public void theBackKeyGivesThePageBeforeAnEmptyObject() throws Exception {
        installClient();
        EmpPages.install("second", "second");
        BaseActivity first = start();
        find(first, Button.class, "go").performClick();
        BaseActivity second = (BaseActivity) EmpPages.open(Shadows.shadowOf(first).getNextStartedActivity()).get();
        // The back key on the second page starts the first slot again. After that intent is
        // delivered, the first page reports an empty object as its back value.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.newIntent(Shadows.shadowOf(second).getNextStartedActivity());
        idle();
        assertEquals("back object {}", out(first));
    }

    /**
     * Stores the controller in page so later steps can drive the same activity.
     */
    private BaseActivity start() throws Exception {
        page = EmpPages.start();
        return (BaseActivity) page.get();
    }

    private static void installClient() throws Exception {
        EmpPages.install("client", "index");
    }

    /**
     * The first text on the page, which the tests compare against each page's reported result.
     */
    private static String out(Activity a) {
        return texts(a).get(0);
    }

    /** a server on this machine (the test pages name its port) answering PATH with BODY */
    private void serve(String path, byte[] body) throws Exception {
        // Binds a fixed port, so the after-method must stop the server before the next test can
        // bind it again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18391), 0);
        server.createContext(path, x -> {
                // The body length is known in advance, so it is sent as the content length in one
                // piece.
                x.sendResponseHeaders(200, body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
    }

    /** a red picture */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** the colour in the corner of the picture an image view shows */
    private static int corner(ImageView v) {
        // Returns 0 until a bitmap is shown, so a polling loop keeps waiting instead of failing on
        // a cast.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(0, 0);
    }

    /**
     * Installs test page NAME under the page name NAME.
     */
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
