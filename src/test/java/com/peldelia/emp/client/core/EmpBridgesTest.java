/*
 * Runs an EMP page named bridges under Robolectric and checks what its script writes after each
 * button press. The presses cover HTTP calls and a download to a local HttpServer, pay, camera and
 * contacts results, QQ and Weibo sign-in, permissions, fingerprint, NFC through
 * NFCReadWriteActivity, file reads and push messages opening their page. Before each test the
 * installed apps are removed, the bridges index and msg pages installed and the page started.
 * click presses a button by its label and idles; out reads the page's first text; answer polls for
 * calls that finish off the main thread. NFC tags are built by reflection around proxies of the
 * hidden INfcTag service.
 */
package com.peldelia.emp.client.core;

import static com.peldelia.emp.client.core.EmpPages.find;
import static com.peldelia.emp.client.core.EmpPages.idle;
import static com.peldelia.emp.client.core.EmpPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;

import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.core.nfcApi.NFCReadWriteActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.ruimin.pupp.RMPayAPI;
import com.ruimin.pupp.aliPay.AliPayResult;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.valvivik.MSecClient;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The bridges and native abilities a page script calls, from the EMP start, answering through their
 *  events (sign-in, permission, fingerprint and NFC among them); the push message that opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class EmpBridgesTest {
    /**
     * Kept so a test can drive the page's lifecycle, as the fingerprint test does when it destroys
     * the page.
     */
    private ActivityController<? extends Activity> pageController;
    private BaseActivity page;
    /**
     * Set only by the HTTP test; every other test leaves it null, which stopServer checks.
     */
    private HttpServer server;

    @Before
    public void openTheBridgesPage() throws Exception {
        // Earlier installs are removed first, so each test runs on pages installed just before it.
        EmpPages.removeInstalledApps();
        EmpPages.install("bridges", "index");
        EmpPages.install("bridges", "msg");
        pageController = EmpPages.start();
        page = (BaseActivity) pageController.get();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        if (server != null) server.stop(0);
    }

    /**
     * The page's first text is where its script writes each answer, trimmed of surrounding spaces.
     */
    private String out() {
        return texts(page).get(0).trim();
    }

    private void click(String button) {
        find(page, Button.class, button).performClick();
        idle();
    }

    /** clicks, then waits (on the main looper) for the label to change */
    private String answer(String button) throws InterruptedException {
        String before = out();
        click(button);
        // Polls up to 100 rounds of 50 ms, about five seconds. After that the current text is
        // returned even if it never changed, so a timeout shows up as a failed assertEquals.
        for (int i = 0; i < 100 && out().equals(before); i++) {
            Thread.sleep(50);
            idle();
        }
        return out();
    }

    @Test
    public void requestsAndDownloadsReachTheServer() throws Exception {
        // Binding to port 0 lets the system choose a free port; the page learns it through the
        // script variable set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers with got, the request body and the query string, so a body sent with POST
        // and a query sent with GET both come back to the page.
        server.createContext("/echo", x -> {
            byte[] body = ("got " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + (x.getRequestURI().getQuery() == null ? "" : x.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        });
        server.createContext("/file.txt", x -> {
            byte[] body = "file body".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
        // The script's global is set before any click, so the buttons' requests go to this server.
        page.getJavascriptEngine().evaluate("server = 'http://127.0.0.1:" + server.getAddress().getPort() + "';");

        assertEquals("ajax got q=tea", answer("ajax"));
        assertEquals("onServerResponseSuccess got q=rice", answer("server"));
        String done = answer("download");
        // The download must land under FileUtil.SDCardRoot as dl/file.txt, and the stored bytes
        // must match the served body.
        assertEquals("dlonSuccess " + FileUtil.SDCardRoot + "dl/file.txt", done);
        assertEquals("file body", new String(FileUtil.read(FileUtil.SDCardRoot + "dl/file.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void abilitiesAnswerAtOnceOrByTheirEvents() throws Exception {
        click("global");
        // The global answer is rebuilt here from fixed values and the default time zone's ID.
        assertEquals("global v1 900150983cd24fb0d6963f7d28e17f72 " + TimeZone.getDefault().getID(), out());
        click("broadcast");
        assertEquals("onBroadcastReceive emp.test hi", out());
        click("pay");
        assertEquals("onAliPayResponseFailure {\"respCode\":\"000002\",\"respMsg\":\"支付失败\"}", out());
        // The pay result is switched to SUCCESS for one click and restored in finally to FAIL, the
        // result the first pay click gave.
        RMPayAPI.setAliPayResultForTest(AliPayResult.SUCCESS);
        try {
            click("pay");
            assertEquals("onAliPayResponseSuccess {\"respCode\":\"000000\",\"respMsg\":\"支付成功\"}", out());
        } finally {
            RMPayAPI.setAliPayResultForTest(AliPayResult.FAIL);
        }

        click("camera");
        // started finds the camera request among those the page started for a result; answering it
        // with RESULT_OK and an empty intent gives the page its photo path.
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("photo sd://p/a.jpg", out());

        // Registers Contacts under the com.android.contacts authority, so the picked contact URI
        // and the phone lookup both reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        click("contact");
        Intent pick = started(Intent.ACTION_PICK);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        idle();
        assertEquals("successOpenAddressBook Ann:555-0101", out());
    }

    @Test
    public void signInPermissionAndFingerprintAnswerThroughTheirEvents() throws Exception {
        // Without the apps installed, both sign-ins fail at once.
        click("qq");
        assertEquals("onQQLoginResponsefailure 登录失败", out());
        click("weibo");
        assertEquals("onSinaLoginResponsefailure 登录失败", out());

        // The camera check moves from 0 to -1 after a refused request, and to 1 once the
        // permission is granted and asked for again.
        click("check camera");
        assertEquals("camera 0", out());
        click("ask camera");
        assertEquals("permissionfailure CAMERA", out());
        click("check camera");
        assertEquals("camera -1", out());
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("ask camera");
        assertEquals("permissionSuccess YES", out());
        click("check camera");
        assertEquals("camera 1", out());

        // With the feature on and hardware detected but no fingerprints set, the reader answers
        // failure 101.
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(page.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        click("finger");
        assertEquals("fingerprintIdentifyFailure 101", out());
    }

    @Test
    public void theCameraAllowedAloneGrantsTheCameraGroup() throws Exception {
        // Only CAMERA is granted, yet the ask succeeds and the check answers 1.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click("ask camera");
        assertEquals("permissionSuccess YES", out());
        click("check camera");
        assertEquals("camera 1", out());
    }

    @Test
    public void withLocationOffTheGroupIsNotGrantedAndOnceOnTheDialogCanStillAsk() throws Exception {
        ShadowLocationManager location = shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE));
        // With GPS off, both the check and the ask fail. Turning GPS back on without granting any
        // location permission leaves the check at 0.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click("check locate");
        assertEquals("locate 0", out());
        click("ask locate");
        assertEquals("permissionfailure LOCATE_SERVICE", out());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click("check locate");
        assertEquals("locate 0", out());
    }

    @Test
    public void qqAndWeiboSignInsCarryTheSignedInUserToThePage() throws Exception {
        // The Weibo user is fetched from this server off the main thread, which is why that click
        // goes through answer.
        signin.SignInServer.start();
        // With both apps installed, QQ still fails because no login is set, while Weibo now fails
        // with a different message.
        for (String app : new String[]{"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            shadowOf(page.getPackageManager()).installPackage(installed);
        }
        click("qq");
        assertEquals("onQQLoginResponsefailure 登录失败", out());
        click("weibo");
        assertEquals("onSinaLoginResponsefailure 取消授权", out());
        // The static test answers for Tencent and SsoHandler are set just before the try and
        // cleared in its finally.
        Tencent.setLoginForTest(new org.json.JSONObject().put("access_token", "qq-t1").put("expires_in", "7776000").put("openid", "o-qq-1"),
                new org.json.JSONObject().put("nickname", "Cai").put("figureurl_qq", "http://127.0.0.1/cai.png").put("gender", "女")
                        .put("city", "Hangzhou").put("province", "Zhejiang").put("unionid", "u-cai"));
        SsoHandler.setAnswerForTest(new Oauth2AccessToken("2001", "wb-2001"));
        try {
            click("qq");
            // The QQ user arrives as key=value pairs joined by commas, in the order city,
            // headimgurl, nickname, province, sex, unionid.
            assertEquals("onQQLoginResponseSuccess city=Hangzhou,headimgurl=http://127.0.0.1/cai.png,nickname=Cai,province=Zhejiang,"
                    + "sex=女,unionid=u-cai", out());
            click("qq new");
            assertEquals("onQQLoginNewResponseSuccess qq-t1", out());
            // the user is fetched off the main thread
            assertEquals("onSinaLoginResponseSuccess city=Zhejiang Hangzhou,headimgurl=http://127.0.0.1/bo.png,nickname=Bo,province=33,"
                    + "sex=m,unionid=2001", answer("weibo"));
        } finally {
            Tencent.setLoginForTest(null, null);
            SsoHandler.setAnswerForTest(null);
        }
    }

    /**
     * With one fingerprint enrolled, a failed touch gives failure 3, and a later success on the
     * same request gives success 1.
     */
    @Test
    public void anEnrolledFingerIsIdentifiedAndAWrongOneIsNot() throws Exception {
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(page.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        click("finger");
        reader.authenticationFails();
        idle();
        assertEquals("fingerprintIdentifyFailure 3", out());
        reader.authenticationSucceeds();
        idle();
        assertEquals("fingerprintIdentifySuccess 1", out());
    }

    @Test
    public void theReaderStopsListeningWhenThePageAskingForAFingerCloses() throws Exception {
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(page.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        click("finger");
        // Destroying the page must cancel the reader's request; a success after that makes the
        // shadow throw, which the assertion expects.
        pageController.pause().stop().destroy();
        idle();
        // the reader holds no request any more: a later finger reaches no closed dialog
        assertThrows(IllegalStateException.class, reader::authenticationSucceeds);
    }

    @Test
    public void theSecuritySdkStartedByTheAppTellsItsVersionAndName() {
        // Both values are read straight from MSecClient with no setup by the test.
        assertEquals("1.0", MSecClient.getVersion());
        assertEquals("msec", MSecClient.getSdkName());
    }

    @Test
    public void anNfcTagIsReadAndWrittenThroughTheNfcScreen() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The same held array is passed to the tag's service and to the screen, so writes can be
        // checked on it afterwards.
        NdefMessage[] held = {new NdefMessage(NdefRecord.createMime("text/plain", "rice".getBytes(StandardCharsets.UTF_8)))};
        Tag tag = ndefTag(held);

        click("nfc read");
        tap(tag, held);
        // The read answer carries the count 1, the tag id 0102 and, after the @**@ separator, the
        // payload.
        assertEquals("nfcApi_readData_success 1 0102@**@rice", out());
        click("nfc write");
        tap(tag, held);
        assertEquals("nfcApi_writeData_success 1", out());
        // The write replaced held[0] through the service's ndefWrite and kept the text/plain MIME
        // type.
        assertEquals("tea", new String(held[0].getRecords()[0].getPayload(), StandardCharsets.UTF_8));
        assertEquals("text/plain", held[0].getRecords()[0].toMimeType());
    }

    @Test
    public void mifareTagsAreWrittenAndRead() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The 1024 bytes cover the 64 blocks of 16 bytes of a 1K Classic tag.
        byte[] classic = new byte[1024];
        click("nfc classic write");
        tap(mifareTag(8, classic), new NdefMessage[0]);
        assertEquals("nfcApi_writeData_success 1", out());
        // 48 bytes fill the three data blocks of sector 1 (blocks 4, 5 and 6)
        assertEquals("0123456789abcdef0123456789ABCDEFrice, tea, milk.", new String(classic, 64, 48, StandardCharsets.US_ASCII));
        // The same Ultralight tag object is written and then read, so the read sees the memory the
        // write changed.
        Tag ultralight = mifareTag(9, new byte[1024]);
        click("nfc ultralight write");
        tap(ultralight, new NdefMessage[0]);
        assertEquals("nfcApi_writeData_success 1", out());
        click("nfc ultralight read");
        tap(ultralight, new NdefMessage[0]);
        assertEquals("nfcApi_readData_success 1 04010203@**@\u6625\u7720\u4e0d\u89c9\u6653\u5904\u5904\u95fb", out());
    }

    /** the NFC screen the page started, shown a tag */
    private void tap(Tag tag, NdefMessage[] held) {
        // The page opens the NFC screen by an intent; the screen is built from that intent, and
        // its adapter is enabled after start and before resume.
        Intent screen = shadowOf(page).getNextStartedActivity();
        ActivityController<NFCReadWriteActivity> nfc = Robolectric.buildActivity(NFCReadWriteActivity.class, screen).create().start();
        shadowOf(NfcAdapter.getDefaultAdapter(nfc.get())).setEnabled(true);
        // The tag arrives as ACTION_NDEF_DISCOVERED through newIntent. held is cloned so the
        // screen gets its own array while the service keeps replacing entries in held.
        nfc.postCreate(null).resume().visible().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, held.clone()));
        idle();
    }

    /** an NDEF tag (id 01 02) whose NFC service is a stand-in that holds one message; the tag counts as
     *  connected to NDEF (Robolectric's connect() leaves the tag's state as it is) */
    private static Tag ndefTag(NdefMessage[] held) throws Exception {
        // INfcTag is hidden, so it is loaded by name and implemented with a dynamic proxy.
        Class<?> service = Class.forName("android.nfc.INfcTag");
        Object tagService = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, m, a) -> {
            switch (m.getName()) {
                // ndefRead returns the current message, and ndefWrite replaces it with its second
                // argument and returns 0. Any other method returns 0, false, 0L or null according
                // to its return type.
                case "ndefRead": return held[0];
                case "ndefWrite": held[0] = (NdefMessage) a[1]; return 0;
                case "isNdef": case "isPresent": case "isTagUpToDate": return true;
                case "asBinder": return new Binder();
                default:
                    Class<?> r = m.getReturnType();
                    return r == int.class ? 0 : r == boolean.class ? Boolean.FALSE : r == long.class ? 0L : null;
            }
        });
        // The extras for technology 6: the held message, a 256-byte maximum length, and card state
        // and type values of 2.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", held[0]);
        ndef.putInt("ndefmaxlength", 256);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        // Tag's constructors are hidden, so the one with six parameters is found by count and
        // given the id, the technology list, the extras, an int, a long and the service.
        for (Constructor<?> c : Tag.class.getDeclaredConstructors()) {
            if (c.getParameterCount() != 6) continue;
            Tag tag = (Tag) c.newInstance(new byte[]{1, 2}, new int[]{6}, new Bundle[]{ndef}, 1, 0L, tagService);
            // The connected technology is set to 6, the one technology listed.
            Field connected = Tag.class.getDeclaredField("mConnectedTechnology");
            connected.setAccessible(true);
            connected.setInt(tag, 6);
            return tag;
        }
        // Reached only when the running Android has no six-parameter Tag constructor.
        throw new AssertionError("no Tag constructor with a service");
    }

    /** the page's latest request for a result with this action */
    private Intent started(String action) {
        // Takes the page's pending result requests one by one and drops those with other actions;
        // a later call cannot find a request already taken.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) return r.intent;
        }
        throw new AssertionError("no " + action + " started");
    }

    /** a MIFARE tag (NfcA, id 04 01 02 03) of technology 8 (Classic 1K: key A opens a sector, a block is
     *  written only in the sector last opened) or 9 (Ultralight, pages of 4 bytes), over MEMORY */
    private static Tag mifareTag(int tech, byte[] memory) throws Exception {
        // Classic writes 16-byte blocks and Ultralight 4-byte pages, while a read always returns
        // 16 bytes. For example, Ultralight page 3 reads offsets 12 to 27.
        int unit = tech == 8 ? 16 : 4;
        // The sector last opened, or -1 until an open command arrives.
        int[] opened = {-1};
        Constructor<?> result = Class.forName("android.nfc.TransceiveResult").getConstructor(int.class, byte[].class);
        Class<?> service = Class.forName("android.nfc.INfcTag");
        Object tagService = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, m, a) -> {
            switch (m.getName()) {
                case "transceive":
                    byte[] cmd = (byte[]) a[1];
                    // The second byte is the unsigned block or page address. 0x60 opens sector at
                    // / 4, and 0x30 reads from at * unit. Any other command writes unit bytes
                    // taken from cmd[2]; on Classic it is refused with status 1 when the block is
                    // outside the open sector. For example, block 6 is in sector 1 and is written
                    // at offset 96.
                    int at = cmd[1] & 0xff;
                    if (cmd[0] == 0x60) opened[0] = at / 4;
                    else if (cmd[0] == 0x30) return result.newInstance(0, Arrays.copyOfRange(memory, at * unit, at * unit + 16));
                    else if (tech == 8 && at / 4 != opened[0]) return result.newInstance(1, null);
                    else System.arraycopy(cmd, 2, memory, at * unit, unit);
                    return result.newInstance(0, new byte[0]);
                case "isPresent": case "isTagUpToDate": return true;
                case "asBinder": return new Binder();
                default:
                    Class<?> r = m.getReturnType();
                    return r == int.class ? 0 : r == boolean.class ? Boolean.FALSE : r == long.class ? 0L : null;
            }
        });
        Bundle nfcA = new Bundle();
        // The NfcA extras: sak is 0x08 for the Classic tag and 0x00 for Ultralight, with the same
        // atqa for both.
        nfcA.putShort("sak", (short) (tech == 8 ? 0x08 : 0x00));
        nfcA.putByteArray("atqa", new byte[]{0x44, 0});
        for (Constructor<?> c : Tag.class.getDeclaredConstructors()) {
            if (c.getParameterCount() != 6) continue;
            // The technology list pairs 1 with the chosen MIFARE technology; the second extras
            // bundle is left empty.
            Tag tag = (Tag) c.newInstance(new byte[]{4, 1, 2, 3}, new int[]{1, tech}, new Bundle[]{nfcA, new Bundle()}, 1, 0L, tagService);
            Field connected = Tag.class.getDeclaredField("mConnectedTechnology");
            connected.setAccessible(true);
            connected.setInt(tag, tech);
            return tag;
        }
        throw new AssertionError("no Tag constructor with a service");
    }

    @Test
    public void aFileIsReadOnceItsPermissionIsGranted() throws Exception {
        // note.txt is written under the installed app's main directory. The first read fails
        // without READ_EXTERNAL_STORAGE, the second returns tea, and reading a missing file fails
        // again.
        FileUtil.write(ResourceManager.getInstAppDir() + "main/note.txt", "tea".getBytes(StandardCharsets.UTF_8));
        click("read file");
        assertTrue(out(), out().startsWith("file retCode=0,"));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click("read file");
        assertEquals("file retCode=1,retMsg=tea", out());
        click("read no file");
        assertTrue(out(), out().startsWith("file retCode=0,"));
    }

    @Test
    public void aPushMessageOpensItsPageWithItsExtra() throws Exception {
        // The push carries type, app, page URL, title, content and extra; starting the service
        // posts a notification and counts one unread message.
        Intent push = new Intent(page, PushService.class).putExtra("msgType", "news").putExtra("appId", "main")
                .putExtra("url", "/msg.html").putExtra("title", "News").putExtra("content", "fresh").putExtra("extra", "x1");
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        idle();
        assertEquals(1, PushService.UNREAD_MSG_NUMBER);
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent opens MessageActivity. It must clear the unread count,
        // finish and start the page, which EmpPages.open then builds.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        idle();
        assertEquals(0, PushService.UNREAD_MSG_NUMBER);
        assertTrue(message.isFinishing());
        Intent next = shadowOf(message).getNextStartedActivity();
        BaseActivity opened = (BaseActivity) EmpPages.open(next).get();
        assertEquals("opened by news x1", texts(opened).get(0));
        service.destroy();
    }

    @Test
    public void aMessageOfAKindWithNoStoredPageOpensTheEntryPageWithIt() throws Exception {
        // A notice with no stored page goes through the entry activity first: MessageActivity
        // starts it, and it in turn starts the page with the extra.
        Intent tap = new Intent(page, MessageActivity.class).putExtra("msgType", "notice").putExtra("url", "/msg.html")
                .putExtra("extra", "x2");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        assertTrue(message.isFinishing());
        Activity start = EmpPages.open(shadowOf(message).getNextStartedActivity()).get();
        BaseActivity opened = (BaseActivity) EmpPages.open(shadowOf(start).getNextStartedActivity()).get();
        assertEquals("opened by notice x2", texts(opened).get(0));
    }

    /** the contacts provider: contact 7 is Ann, with one phone number */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Paths under /contacts return Ann as contact 7. Any other query returns phone rows: one
         * row when the selection ends in "= 7", otherwise none.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
                c.addRow(new Object[]{"7", "Ann"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
            if (selection != null && selection.endsWith("= 7")) c.addRow(new Object[]{"7", "555-0101"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
