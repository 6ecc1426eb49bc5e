/*
 * Runs the plug-in bar from an EMP page end to end: before each test the local host server starts,
 * the bar's plug-in cache and login are reset, and the bar script is installed as the entry app's
 * index page. Each test starts the client through EmpPages, advances the main looper, then polls
 * with short sleeps while background work fills the bar's tabs and login token. The server is
 * stopped and installed apps deleted after every test.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity;
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface;
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil;
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager;
import com.tordarel.slidetablayoutlibrary.view.SlideTabLayout;

import java.io.InputStream;
import java.time.Duration;

import bow.BowHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The plug-in bar from the EMP start: an EMP page calls PostSlidePluginsApi and answers as the host app. */
@RunWith(RobolectricTestRunner.class)
public class EmpPluginBarTest {
    @Before
    public void barPageAsEntryPage() throws Exception {
        // The host server must be up before the page starts, since the bar asks it for tabs and a
        // token.
        BowHostServer.start();
        // Resets the bar's singletons, which would otherwise keep cached plug-ins and login from
        // the previous test.
        LoginUtil.instance.clearPluginCashe();
        SlideTabLayoutManager.instance.setLogin(false);
        try (InputStream in = getClass().getResourceAsStream("/emp/bar.js")) {
            String path = ResourceManager.getInstAppDir() + "main/src/" + ResourceManager.convertHtmlFileName("index.html");
            assertTrue(FileUtil.write(path, in.readAllBytes()));
        }
    }

    @After
    public void stopServer() throws Exception {
        BowHostServer.stop();
        // Removes the installed bar page so later tests get the shipped entry page.
        FileUtil.deleteFile(ResourceManager.getInstAppDir());
    }

    @Test
    public void pageOpensTheBarWithTheServersTabsHostLoginGivesATokenClearingLogsOut() throws Exception {
        BaseActivity page = (BaseActivity) EmpPages.start().get();
        // 600 ms of looper time so delayed work of the page runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.getPluginBridge() != null);

        SlideTabLayout bar = SlideTabLayoutManager.instance.getBottomSlideView().getSlideTabLayout();
        // Up to 200 rounds of 25 ms, about five seconds, until five tabs and a token have arrived.
        for (int i = 0; i < 200 && (bar.tabList.size() != 5 || LoginUtil.instance.token.isEmpty()); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, bar.tabList.size());
        String token = LoginUtil.instance.token;
        // The server maps the token back to the user it logged in.
        assertEquals("u1001", BowHostServer.userOfToken(token));

        // the page clears the bar's cache: the plug-in logs out
        find(page.getLl_main(), "clear").performClick();
        // Polls until the server no longer knows the token, then the local token must be empty
        // too.
        for (int i = 0; i < 200 && BowHostServer.userOfToken(token) != null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, BowHostServer.userOfToken(token));
        assertEquals("", LoginUtil.instance.token);
    }

    @Test
    public void anH5PagesScanAsksTheEmpPageAndGetsItsAnswer() throws Exception {
        BaseActivity page = (BaseActivity) EmpPages.start().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        SlideTabLayout bar = SlideTabLayoutManager.instance.getBottomSlideView().getSlideTabLayout();
        for (int i = 0; i < 200 && bar.tabList.size() != 5; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1100); // clicks closer than 1 s apart count as one
        bar.tabList.get(1).performClick();
        Intent tab = Shadows.shadowOf(page).getNextStartedActivity();
        // The tab's intent opens a web activity; its shadow web view records the JavaScript
        // interfaces and the last evaluated script.
        ShadowWebView web = Shadows.shadowOf(Robolectric.buildActivity(SlideWebActivity.class, tab).setup().get().getWebView());

        // the H5 page's window.Emp.scan: the EMP page is asked, and its answer goes back to the H5 page
        ((EmpInterface) web.getJavascriptInterface("Emp")).scan(7);
        // Calling the bridge directly with callback id 7; idle delivers the request and the page
        // shows what it was asked.
        EmpPages.idle();
        assertTrue(EmpPages.texts(page).toString(), EmpPages.texts(page).contains("asked scan {}"));
        // The answer returns through EmpCallback with the id, the action and the page's JSON
        // reply.
        assertEquals("EmpCallback('7','scan','{\"retCode\":\"1\",\"retMsg\":\"成功\",\"code\":\"8800123456\"}')",
                web.getLastEvaluatedJavascript());
    }

    private static Button find(View v, String text) {
        // Depth-first search returning the first Button with that text, hidden or not, or null
        // when none.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
