/*
 * Opens the plug-in bar on a bare activity against BowHostServer and checks its tabs, config
 * polling, the board container and its menu, and the Emp JavaScript bridge of the bar's web view.
 * Before each test the server is restarted, the plug-in cache cleared and the login flag set
 * false; after it the server is stopped. openBar builds a BottomSlideView in PRO mode with a Host,
 * advances the looper and returns the SlideTabLayout held by SlideTabLayoutManager's singleton.
 * idleUntil polls a condition while idling the main looper, because server replies arrive later.
 */
package com.tordarel.slidetablayoutlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity;
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo;
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack;
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface;
import com.tordarel.slidetablayoutlibrary.interfaces.WebCallBack;
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil;
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager;
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView;
import com.tordarel.slidetablayoutlibrary.view.SlideTabLayout;
import com.tordarel.slidetablayoutlibrary.view.childview.SlideTabBanner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bow.BowHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The plug-in bar against the stand-in web host: tabs, empty bar, polling, quick links and menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideBarTest {
    @Before
    public void freshServerLoggedOut() throws Exception {
        BowHostServer.start();
        // Clearing the plug-in cache makes each test's bar load from the server rather than from
        // data an earlier test left behind.
        LoginUtil.instance.clearPluginCashe();
        SlideTabLayoutManager.instance.setLogin(false);
    }

    @After
    public void stopServer() {
        BowHostServer.stop();
    }

    /** A host app whose user is logged out (the EMP client's login runs in EmpPluginBarTest). */
    static class Host implements BowClientInfo {
        /**
         * Board "B001" has plug-ins and "B000" has no layout data; getChannelId returns this value
         * to the bar.
         */
        final String channel;

        Host(String channel) {
            this.channel = channel;
        }

        @Override
        public void loginState(CallBack callBack) {
            // Answers at once with retCode "0". The other callbacks do nothing, since these tests
            // never reach them.
            callBack.onSuccess("{\"retCode\":\"0\"}");
        }

        @Override
        public void getCode(CallBack callBack, boolean bindApp) {
        }

        @Override
        public String getChannelId() {
            return channel;
        }

        @Override
        public void bindClientReturnCode(CallBack callBack) {
        }

        @Override
        public void sendWebMethodToApp(String methodName, String methodParam, WebCallBack callBack) {
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s; each round idles the main looper so work posted by
        // replies runs. The last check fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static SlideTabLayout openBar(Activity activity, BowClientInfo host) {
        BottomSlideView bar = new BottomSlideView(activity);
        bar.setEnvironment(BottomSlideView.EnvironmentMode.PRO);
        // The two numbers give the bar's spacing to the navigation: with no tabs the bar keeps 160
        // - 100 = 60.
        bar.init(activity, host, 160, 100);
        // Advancing the looper clock 600 ms runs the delayed work that init posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The layout is read from the manager's singleton, so tests work with the one the manager
        // holds.
        return SlideTabLayoutManager.instance.getBottomSlideView().getSlideTabLayout();
    }

    @Test
    public void barShowsTheTabsTheServerLists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B001"));
        // Waits for the group view and all five tabs of layout "112" before the checks below read
        // them.
        idleUntil(() -> bar.getGroupRL() != null && bar.tabList.size() == 5);
        // layout "112": the banner of the "me" icons, three tabs, the mall
        assertTrue(bar.tabList.get(0) instanceof SlideTabBanner);
        assertEquals("邮政超市\n好物", bar.tabList.get(4).textView.getText().toString());
        assertEquals("tab_3", bar.tabList.get(3).getTag());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pollingPicksUpAChangedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B001"));
        idleUntil(() -> bar.tabList.size() == 5);
        // Reads board B001's view from the file the server serves, changes only tabShopTitle, and
        // gives it to the server as the new config.
        JSONObject view = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/bow/bow-data.json")),
                StandardCharsets.UTF_8)).getJSONObject("boards").getJSONObject("B001").getJSONObject("view");
        view.put("tabShopTitle", "年货节");
        BowHostServer.setView("B001", view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the next /pluginfo/check
        // After the next check, the mall tab (index 4) must show the new title while the tab count
        // stays five.
        idleUntil(() -> bar.tabList.size() == 5 && "年货节".equals(bar.tabList.get(4).textView.getText().toString()));
    }

    @Test
    public void tabOpensItsBoardAndTheMenuItsItems() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B001"));
        // The menu config is awaited as well, so the menu opened below already has its items.
        idleUntil(() -> bar.tabList.size() == 5 && !SlideTabLayoutManager.instance.getMenuListConfig().isEmpty());
        Thread.sleep(1100); // clicks closer than 1 s apart count as one
        // Tab 1 belongs to board 101, whose id and URL-encoded page address travel in the "WEB"
        // bundle.
        bar.tabList.get(1).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        Bundle web = tab.getBundleExtra("WEB");
        assertEquals("101", web.getString("id"));
        assertEquals(Uri.encode("http://bow-h5.example:18180/board/101.html"), web.getString("boardUrl"));

        // the container opens the board through the page app's redirect, and the menu lists the server's items
        SlideWebActivity page = Robolectric.buildActivity(SlideWebActivity.class, tab).setup().get();
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The container loads the redirect page with the tracking, item type and item id
        // parameters, ending with the still-encoded boardUrl.
        assertTrue(url, url.startsWith("http://bow-h5.example:18180/#/Redirect?eventTracking=Plug-in;7;1&itemType=0&itemId=101&itemUrl="
                + web.getString("boardUrl")));
        page.getWebFunction().performClick();
        // The menu is the content of the latest popup window opened by the function button.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_list);
        assertEquals(2, menu.getAdapter().getCount());
        menu.getAdapter().getView(1, null, menu).performClick(); // 客服: openNewView
        String opened = shadowOf(page).getNextStartedActivity().getBundleExtra("WEB").getString("url");
        // The opened page's URL must carry item 902 and the service page's address encoded by
        // URLEncoder.
        assertTrue(opened, opened.contains("itemId=902&url=" + URLEncoder.encode("http://bow-h5.example:18180/board/service.html", "UTF-8")));
    }

    @Test
    public void barPageReadsBackAStoredValueWithQuotes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B001"));
        idleUntil(() -> bar.getSlideWebView() != null);
        ShadowWebView web = shadowOf(bar.getSlideWebView().getWebView());
        // The object registered as "Emp" is what the page calls; calling it directly stands for a
        // page call.
        EmpInterface emp = (EmpInterface) web.getJavascriptInterface("Emp");
        // Callback id 1 stores the value; the two-argument call with id 2 reads it back. Each call
        // is followed by an idle so the script it posts is evaluated.
        emp.nativeKeepValueWithKey(1, "note", "say \"hi\" C:\\box");
        shadowOf(Looper.getMainLooper()).idle();
        emp.nativeKeepValueWithKey(2, "note");
        shadowOf(Looper.getMainLooper()).idle();
        // the page's EmpCallback parses the answer as JSON
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Object value = js.evaluateString(js.initStandardObjects(),
                    "var v; function EmpCallback(id, m, r) { v = JSON.parse(r).value; } " + web.getLastEvaluatedJavascript() + "; v",
                    "page", 1, null);
            assertEquals("say \"hi\" C:\\box", value);
        } finally {
            // exit pairs with the enter above on this thread, even when the evaluation throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void barPageAnswersOnlyPagesOfThePlugInsSite() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B001"));
        idleUntil(() -> bar.getSlideWebView() != null);
        WebView webView = bar.getSlideWebView().getWebView();
        EmpInterface emp = (EmpInterface) shadowOf(webView).getJavascriptInterface("Emp");
        emp.isRecord(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer expected for callback id 1, as the page would receive it.
        String answer = "EmpCallback('1','isRecord','{\"retCode\":\"0\",\"retMsg\":\"未在录音\"}')";
        assertEquals(answer, shadowOf(webView).getLastEvaluatedJavascript());
        // a link of the page leads to another site, whose page calls the bridge too
        webView.loadUrl("http://other.example/page.html");
        emp.isRecord(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After loading another site, the call with id 2 adds no evaluated script, so the last one
        // is still the answer to id 1.
        assertEquals(answer, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void boardWithoutPluginsShowsTheEmptyBar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideTabLayout bar = openBar(activity, new Host("B000"));
        // no layout data: the bar keeps only the spacing to the navigation (160 - 100) and no tabs
        idleUntil(() -> bar.getLayoutParams().height == 60);
        assertEquals(0, bar.getChildCount());
        assertNull(bar.getGroupRL());
    }
}
