/*
 * Starts an EMP page from a test resource before each test, then presses its buttons or calls its
 * pay view's puppPay handler. The answer is delivered through weChatAnswers, AliPayEntryActivity
 * or startNext, and the test reads the page's status label. weChatAnswers sends a response through
 * the open SDK's MMessageActV2 channel to this app and builds the result screen the app then
 * started. click, status and payView walk the view tree from the page's main layout via views, and
 * status idles the main looper first so queued page updates show. Tests that change a payment
 * result or a system property restore it in finally.
 */
package com.talvilix.tordarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.EmpPages;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.talvilix.tordarel.android.icbcPay.PayResultHandler;
import com.talvilix.tordarel.android.wxapi.WXEntryActivity;
import com.talvilix.tordarel.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import signin.SignInServer;
import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The payment and share result screens and the face check, from an EMP page (test resource
 * emp/paysdk.js as the entry page): a page asks through a bridge or its pay view, the SDK's result
 * screen gets the answer and the page shows it. WeChat is not installed, so the test answers in its
 * place through the open SDK's own channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShareFaceTest {
    /**
     * The application is where WeChat answers are sent; its shadow holds the screens those answers
     * start, which startNext then reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BaseActivity page;

    @Before
    public void startThePage() throws Exception {
        // Deleting the installed app directory means every test starts from only the paysdk.js
        // page written below.
        if (new File(ResourceManager.getInstAppDir()).exists()) FileUtil.deleteFile(ResourceManager.getInstAppDir());
        try (InputStream in = getClass().getResourceAsStream("/emp/paysdk.js")) {
            // The resource becomes the main app's index page under the file name
            // convertHtmlFileName gives; a failed write fails the setup.
            assertTrue(FileUtil.write(ResourceManager.getInstAppDir() + "main/src/"
                    + ResourceManager.convertHtmlFileName("index.html"), in.readAllBytes()));
        }
        // Every test clicks and reads this one page.
        page = (BaseActivity) EmpPages.start().get();
    }

    @Test
    public void weChatShareAndSignInAnswersReachThePage() throws Exception {
        click("share");
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        weChatAnswers(WXEntryActivity.class, shared);
        // A fresh response keeps Java's default errCode of 0, which the page shows as "shared 0".
        assertEquals("shared 0 发送成功", status());

        click("sign in");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        weChatAnswers(WXEntryActivity.class, auth);
        assertEquals("signed in c0de", status());
    }

    @Test
    public void weChatPayAnswerReachesThePayViewAndItsPage() throws Exception {
        List<Object> answers = new ArrayList<>();
        // The JSON asks for txnType 101; each reply the handler sends back to the caller is
        // collected in answers.
        payView().callHandler("puppPay", "{\"txnType\":\"101\",\"reqData\":{\"appid\":\"wx00000000000000\",\"prepayid\":\"p1\"}}",
                answers::add);
        // "ready" shows the page is still waiting before WeChat's answer arrives.
        assertEquals("ready", status());
        PayResp cancelled = new PayResp();
        // errCode -2, the open SDK's code for a user cancel, comes back to the page as respCode
        // 000001, both in the status and in the bridge reply.
        cancelled.errCode = -2;
        weChatAnswers(WXPayEntryActivity.class, cancelled);
        assertEquals("pay 000001", status());
        assertTrue(answers.toString(), answers.get(0).toString().contains("\"respCode\":\"000001\""));
    }

    @Test
    public void thePayViewPaysWhereReceiversMustSayTheyAreNotExported() throws Exception {
        List<Object> answers = new ArrayList<>();
        // The property makes Robolectric check the export flags of receivers registered during the
        // pay call. It is cleared in finally so other tests run without the check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            payView().callHandler("puppPay", "{\"txnType\":\"101\",\"reqData\":{\"appid\":\"wx00000000000000\",\"prepayid\":\"p1\"}}",
                    answers::add);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // A default PayResp, errCode 0, comes back as 000000.
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("pay 000000", status());
    }

    @Test
    public void weChatPayFromTheBridgeAnswersItsPage() throws Exception {
        click("wx pay");
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("wx paid 0", status());
    }

    @Test
    public void aWeChatPayAnswerWithoutACodeIsNoSuccess() throws Exception {
        click("wx pay");
        // The broadcast goes only to this app and carries no extras, so the pay receiver gets an
        // answer without a code and the page shows -1.
        app.sendBroadcast(new Intent("onWXPayResponse").setPackage(app.getPackageName()));
        assertEquals("wx failure -1", status());
    }

    @Test
    public void weChatSignInGetsTheTokenAndUserFromTheSignInService() throws Exception {
        // The sign-in server is started before the click, so the exchange that follows the code
        // has a server to reach.
        SignInServer.start();
        click("wx sign in");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        weChatAnswers(WXEntryActivity.class, auth);
        // Polls up to 100 times at 50 ms, about 5 s, while the label still reads "ready", because
        // the user arrives only after the sign-in service answers.
        for (int i = 0; i < 100 && "ready".equals(status()); i++) Thread.sleep(50);
        assertEquals("wx user Ann o-wx-ann", status());
    }

    @Test
    public void alipayReturnOfAnIcbcPaymentAnswersThePage() throws Exception {
        // txnType 202 is the order form used by both the Alipay return and the ICBC payment tests.
        String order = "{\"txnType\":\"202\",\"reqData\":{\"tranData\":\"order-1\"}}";
        List<Object> answers = new ArrayList<>();
        payView().callHandler("puppPay", order, answers::add);
        // Building AliPayEntryActivity with an empty intent stands for the return from payment;
        // before setResultForTest the page gets 000002.
        Robolectric.buildActivity(AliPayEntryActivity.class, new Intent()).setup();
        assertEquals("pay 000002", status());
        AliPayAPI.setResultForTest("9000");
        try {
            payView().callHandler("puppPay", order, answers::add);
            Robolectric.buildActivity(AliPayEntryActivity.class, new Intent()).setup();
            assertEquals("pay 000000", status());
            // Index 1 holds the reply to the second call; the first call's reply sits at 0.
            assertTrue(answers.toString(), answers.get(1).toString().contains("\"respCode\":\"000000\""));
        } finally {
            // Sets the result back to "4000" for later tests.
            AliPayAPI.setResultForTest("4000");
        }
    }

    @Test
    public void icbcPayAnswersUnpaidUnlessTheTestPays() throws Exception {
        String order = "{\"txnType\":\"202\",\"reqData\":{\"tranData\":\"order-1\"}}";
        payView().callHandler("puppPay", order, data -> {});
        // The pay call starts PayResultHandler from the page, and startNext builds it so it can
        // answer.
        assertEquals(PayResultHandler.class, startNext(page).getClass());
        assertEquals("pay 000002", status());
        // With "1" the payment reports paid (000000); finally sets "2" again.
        ICBCAPI.setResultForTest("1");
        try {
            payView().callHandler("puppPay", order, data -> {});
            startNext(page);
            assertEquals("pay 000000", status());
        } finally {
            ICBCAPI.setResultForTest("2");
        }
    }

    @Test
    public void faceCheckFromThePageAnswersFromTheStandIn() throws Exception {
        click("face");
        assertEquals("not live faceFail1", status());
    }

    /** WeChat's answer to the app, as WeChat sends it: to the SDK's result screen of this app */
    private void weChatAnswers(Class<? extends Activity> screen, BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        // toBundle writes the response's fields; the token key and the target below are added as
        // WeChat's own send would add them.
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        // send must succeed, then the app's next started screen must be the given result screen,
        // built and set up so it passes the answer on.
        assertTrue(MMessageActV2.send(app, args));
        assertEquals(screen, startNext(app).getClass());
    }

    /** starts the activity that CONTEXT started last */
    private static Activity startNext(android.content.Context context) throws Exception {
        // An activity and the application keep separate queues of started intents in their
        // shadows, so the context's type picks which queue to read.
        Intent next = context instanceof Activity ? Shadows.shadowOf((Activity) context).getNextStartedActivity()
                : Shadows.shadowOf((Application) context).getNextStartedActivity();
        // The class is loaded by name from the intent's component and built with the intent, so
        // the new screen sees its extras.
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Idling after setup lets the new screen's posted work reach the page before the caller
        // reads the status.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void click(String text) {
        // The first button whose text matches exactly is clicked; the looper is idled so its
        // handler's posted work runs.
        for (View v : views(page.getLl_main())) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private String status() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (View v : views(page.getLl_main())) {
            // Button extends TextView, so buttons are skipped and the first plain label in tree
            // order counts as the status.
            if (v instanceof TextView && !(v instanceof Button)) return ((TextView) v).getText().toString();
        }
        throw new AssertionError("no label");
    }

    private WVJBWebView payView() {
        for (View v : views(page.getLl_main())) if (v instanceof WVJBWebView) return (WVJBWebView) v;
        throw new AssertionError("no pay view");
    }

    /**
     * Builds a depth-first list with each parent before its children, so "first" in the helpers
     * means first in tree order from the root.
     */
    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
