/*
 * Drives SlideWebActivity against the local stub web host. Each test opens the container with a
 * URL, fetches the JavaScript bridge registered under "Emp" from the shadow WebView, and calls the
 * bridge's methods directly as a page would. Answers come back as evaluated JavaScript and are
 * read with getLastEvaluatedJavascript after the main looper drains. The stub host runs only for
 * the length of each test.
 */
package com.tordarel.slidetablayoutlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity;
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface;
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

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

/** The H5 container (SlideWebActivity) with a board page of the stand-in web host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5ContainerTest {
    /**
     * A fresh stub host for every test, stopped again in stopServer, so no test sees another
     * test's server state.
     */
    @Before
    public void startServer() throws Exception {
        BowHostServer.start();
    }

    @After
    public void stopServer() {
        BowHostServer.stop();
    }

    /**
     * The container reads its address from the "url" string of the Bundle stored under the "WEB"
     * extra; setup() runs create, start and resume.
     */
    static SlideWebActivity open(String url) {
        Bundle web = new Bundle();
        web.putString("url", url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideWebActivity.class).putExtra("WEB", web);
        return Robolectric.buildActivity(SlideWebActivity.class, intent).setup().get();
    }

    /**
     * Bridge calls post their answers to the main thread, so the tests drain it before reading the
     * evaluated JavaScript.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsEmpAndGetsEmpCallback() {
        // The token is set on the shared LoginUtil instance, which the bridge's getToken answers
        // from.
        LoginUtil.instance.setToken("bow-token-1");
        SlideWebActivity page = open("http://bow-h5.example:18180/board/101.html");
        ShadowWebView web = shadowOf(page.getWebView());
        // The container appends isGray=0 to the URL it is given before loading it.
        assertEquals("http://bow-h5.example:18180/board/101.html?isGray=0", web.getLastLoadedUrl());
        EmpInterface emp = (EmpInterface) web.getJavascriptInterface("Emp");

        // The number passed in is the callback id; it comes back as the first argument of
        // EmpCallback, here '2', followed by the method name and a JSON answer that carries the
        // token.
        emp.getToken(2);
        idle();
        assertEquals("EmpCallback('2','getToken','{\"retCode\":\"1\",\"retMsg\":\"成功\",\"token\":\"bow-token-1\"}')",
                web.getLastEvaluatedJavascript());

        // The JSON's titleContent becomes the text of the container's title view.
        emp.setUpNavigationBarInfo(1, "{\"isDisplay\":\"1\",\"backGroundColor\":\"#FFFFFF\",\"returnColor\":\"#FF333333\","
                + "\"returnIsDisplay\":\"1\",\"titleContent\":\"寄快递\",\"titleIsDisplay\":\"1\",\"closeIsDisplay\":\"1\"}");
        idle();
        assertEquals("寄快递", page.getWebTitle().getText().toString());

        // A new window is another SlideWebActivity, with the given URL in its own WEB bundle.
        emp.openNewWindow(3, "http://bow-h5.example:18180/board/service.html");
        idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SlideWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://bow-h5.example:18180/board/service.html", next.getBundleExtra("WEB").getString("url"));

        // closePage finishes the container; isFinishing becomes true before the activity is
        // destroyed.
        emp.closePage(4, "{\"retCode\":\"1\",\"retMsg\":\"完成\"}");
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOfAnotherHostGetsNoToken() {
        LoginUtil.instance.setToken("bow-token-1");
        SlideWebActivity page = open("http://other.example/page.html");
        ShadowWebView web = shadowOf(page.getWebView());
        ((EmpInterface) web.getJavascriptInterface("Emp")).getToken(5);
        idle();
        assertEquals("EmpCallback('5','getToken','{\"retCode\":\"2\",\"retMsg\":\"域名非法\"}')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void failedLoadShowsTheFailurePage() throws Exception {
        // Board 999 is a page the stub host answers with status 500, as asserted below.
        SlideWebActivity page = open("http://bow-h5.example:18180/board/999.html");
        WebView webView = page.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // what the WebView's network does with the page: the host answers 500
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int status = c.getResponseCode();
        assertEquals(500, status);
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(url),
                new WebResourceResponse("text/plain", "utf-8", status, "Server Error", null, null));
        // On an HTTP error the client replaces the page with the bundled failure page from the
        // assets.
        assertEquals("file:///android_asset/html/failure.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(new String(page.getAssets().open("html/failure.html").readAllBytes(), "UTF-8").contains("页面加载失败"));
    }

    /**
     * A minimal main-frame GET without redirect or gesture, enough for onReceivedHttpError; it has
     * no request headers, so getRequestHeaders returns null.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
