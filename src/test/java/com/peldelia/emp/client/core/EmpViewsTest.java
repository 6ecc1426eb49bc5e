/*
 * Opens a test page full of container views against a local HTTP server and checks each view
 * through Robolectric shadows. Before each test, a server on a free port serves a 5x3 GIF, and
 * read access to external storage is granted. The second page and a red 6x3 dot.png are installed,
 * and views.js becomes the main app's index page with its server addresses pointed at that port.
 * Tests find views by type in the started page, drive them by shadows or clicks, idle the looper,
 * and read the page's first text as its output.
 */
package com.peldelia.emp.client.core;

import static com.peldelia.emp.client.core.EmpPages.all;
import static com.peldelia.emp.client.core.EmpPages.find;
import static com.peldelia.emp.client.core.EmpPages.idle;
import static com.peldelia.emp.client.core.EmpPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeGifImageView;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview.EmpNestedScrollView;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.talvilix.tordarel.android.start.ShadowSdkSandboxActivityAuthority;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** The views of a page that hold other content: web pages (plain, Cordova, with named handlers), tabs
 *  of pages, a video, a nested scroll and a GIF, from the EMP start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp", shadows = ShadowSdkSandboxActivityAuthority.class)
public class EmpViewsTest {
    /**
     * The started page; its first text is where the script writes what happened.
     */
    private BaseActivity page;
    private HttpServer server;

    @Before
    public void openTheViewsPage() throws Exception {
        // Port 0 lets the system choose a free port, which site() and the script rewrite read back
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.gif", x -> {
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            // A 5x3 image from a fresh BufferedImage written as GIF; the GIF view test waits for a
            // bitmap of width 5.
            ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
            x.sendResponseHeaders(200, gif.size());
            try (OutputStream o = x.getResponseBody()) {
                o.write(gif.toByteArray());
            }
        });
        server.start();
        // Granted before the page starts, so the permission is already held when its views are
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EmpPages.removeInstalledApps();
        EmpPages.install("second", "second");
        // the app's own picture dot.png (red, 6x3), which the page's second GIF view shows
        Bitmap dot = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        FileUtil.write(ResourceManager.getInstAppDir() + "main/res/dot.png", png.toByteArray());
        try (InputStream in = getClass().getResourceAsStream("/emp/views.js")) {
            String js = new String(in.readAllBytes(), "UTF-8").replace("127.0.0.1:1/", "127.0.0.1:" + server.getAddress().getPort() + "/");
            FileUtil.write(ResourceManager.getInstAppDir() + "main/src/" + ResourceManager.convertHtmlFileName("index.html"), js.getBytes("UTF-8"));
        }
        page = (BaseActivity) EmpPages.start().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String out() {
        // Leading and trailing whitespace is dropped before comparing.
        return texts(page).get(0).trim();
    }

    private String site(String file) {
        // Full URL of FILE on the local server, matching the addresses in the rewritten script.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    @Test
    public void webViewsLoadTheirPagesAndTalkToThePage() {
        List<WebView> webs = all(page, WebView.class);
        // The plain web view is the first one that is not the bridge kind.
        WebView web = webs.stream().filter(w -> !(w instanceof WVJBWebView)).findFirst().get();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(site("web.html"), shadow.getLastLoadedUrl());
        // The shadow web view loads nothing, so page-finished is fired by hand to reach the page's
        // onFinished.
        shadow.getWebViewClient().onPageFinished(web, site("web.html"));
        idle();
        assertEquals("web onFinished", out());
        ((NativeWebView.JavascriptHandler) shadow.getJavascriptInterface("Emp")).execute("out.setValue('from the web');");
        idle();
        assertEquals("from the web", out());

        // The Cordova view has no type of its own to look for, so it is found by the URL it
        // loaded.
        assertTrue(webs.stream().anyMatch(w -> site("cordova.html").equals(shadowOf(w).getLastLoadedUrl())));

        WVJBWebView wb = (WVJBWebView) webs.stream().filter(w -> w instanceof WVJBWebView).findFirst().get();
        assertEquals(site("wb.html"), shadowOf(wb).getLastLoadedUrl());
        // Each handler named on the bridge view reaches the page with its name and any data.
        wb.callHandler("modifyNativeTitle", "Orders", data -> { });
        idle();
        assertEquals("wb modifyNativeTitle Orders", out());
        wb.callHandler("closeNativePage");
        idle();
        assertEquals("wb closeNativePage", out());
    }

    @Test
    public void tabsShowTheirPagesAndSwitch() {
        TabHost tabs = all(page, TabHost.class).get(0);
        assertEquals(0, tabs.getCurrentTab());
        // each tab is GroupActivity1 with its page (Robolectric's tab host keeps the tab's intent)
        Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        // Building GroupActivity1 from the tab's intent shows that tab's page as its current local
        // activity.
        GroupActivity1 group = Robolectric.buildActivity(GroupActivity1.class, content).setup().get();
        idle();
        assertTrue(texts(group.getLocalActivityManager().getCurrentActivity()).contains("Second"));
        GridView bar = all(page, GridView.class).get(0);
        TextView mine = (TextView) bar.getChildAt(1);
        assertEquals("Mine", mine.getText().toString());
        // Clicking the bar's second item switches to tab 1. Fresh views from the adapter then show
        // the selected colours on that item and no background on the first.
        bar.performItemClick(mine, 1, 1);
        idle();
        assertEquals(1, tabs.getCurrentTab());
        TextView home = (TextView) bar.getAdapter().getView(0, null, bar);
        mine = (TextView) bar.getAdapter().getView(1, null, bar);
        assertEquals(0xffff0000, mine.getCurrentTextColor());
        assertEquals(0xffffcc00, ((ColorDrawable) mine.getBackground()).getColor());
        assertEquals(null, home.getBackground());
    }

    @Test
    public void videoScrollAndGifShowTheirContent() throws Exception {
        VideoView video = all(page, VideoView.class).get(0);
        ShadowVideoView v = shadowOf(video);
        // The video starts on its own with the served URL. The pause button pauses it, and the
        // first child of the bar (the video parent's third child) resumes it.
        assertEquals(site("v.mp4"), v.getVideoURIString());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        find(page, Button.class, "pause").performClick();
        idle();
        assertEquals(ShadowVideoView.PAUSE, v.getCurrentVideoState());
        ((ViewGroup) ((ViewGroup) video.getParent()).getChildAt(2)).getChildAt(0).performClick();
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());

        assertTrue(texts(page).containsAll(List.of("the head", "the body")));
        // Scrolling the nested view by 20 reaches the page's onTrickyScroll, and its output starts
        // with the offset 20.
        all(page, EmpNestedScrollView.class).get(0).scrollTo(0, 20);
        idle();
        assertTrue(out(), out().startsWith("nest onTrickyScroll 20"));

        SimpleDraweeView gif = all(page, SimpleDraweeView.class).get(0);
        // The GIF is fetched asynchronously, so this waits up to about 5 s for a bitmap 5 wide,
        // the served GIF's width.
        for (int i = 0; i < 100 && !(gif.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth() == 5); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(5, ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theVideoBarFollowsPlaybackAndFullScreenTurnsThePage() {
        VideoView video = all(page, VideoView.class).get(0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) video.getParent()).getChildAt(2);
        // Duration and the prepared event are faked. After a seek to 400 and 600 ms of looper
        // time, the bar's seek bar (its second child) shows 400.
        shadowOf(video).setDuration(1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(400, ((SeekBar) bar.getChildAt(1)).getProgress());

        int before = page.getRequestedOrientation();
        // The bar's third child toggles full screen: the first click requests landscape, and the
        // second restores the orientation held before.
        bar.getChildAt(2).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        bar.getChildAt(2).performClick();
        assertEquals(before, page.getRequestedOrientation());
    }

    @Test
    public void aDragFromRestScrollsTheNestedView() {
        EmpNestedScrollView nest = all(page, EmpNestedScrollView.class).get(0);
        long t = SystemClock.uptimeMillis();
        // A down at y 80 followed by a move to y 60 is an upward drag of 20, which the nested view
        // turns into a scroll offset of 20 from rest.
        nest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 80, 0));
        nest.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 60, 0));
        assertEquals(20, nest.getScrollY());
    }

    @Test
    public void aGifViewWithoutASizeShows() {
        // Built outside any page with only src set; rendering must still give the widget layout
        // params, with width MATCH_PARENT.
        NativeGifImageView bare = new NativeGifImageView(page);
        bare.setProperty("src", "dot.png");
        bare.render();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bare.getNativeWidget().getLayoutParams().width);
    }

    @Test
    public void aGifViewShowsAPictureOfTheApp() throws Exception {
        // The second drawee view shows the installed dot.png, which must decode 6 wide with a red
        // corner.
        SimpleDraweeView still = all(page, SimpleDraweeView.class).get(1);
        for (int i = 0; i < 100 && !(still.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) still.getDrawable()).getBitmap().getWidth() == 6); i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) still.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }
}
