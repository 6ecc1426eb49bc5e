/*
 * Covers the ways into the shop: a login handed to the host app when the personal tab needs one, a
 * forged signature, a push message delivered through a new intent, and a scanned address. Where
 * the shop starts another activity, next() gives the activity that started it. That activity's
 * shadow yields the started intent and takes the answer, standing in for the host's login screen
 * or for the scanner. The login test also checks that backing out of the shop's last screen
 * finishes main and starts the host's main screen.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evtemex.android.capture.CaptureActivity;
import com.norvavel.ule.post.sdk.database.UlePostPushStoreManager;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.wgt.Cart;
import com.norvavel.ule.post.sdk.ui.wgt.Index;
import com.norvavel.ule.post.sdk.ui.wgt.Personal;
import com.norvavel.ule.post.sdk.ui.wgt.PrdDetail;
import com.norvavel.ule.post.sdk.ui.wgt.ProductDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Ways into the shop: the host's login when a screen needs it, a push message, a scanned code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class EntryJobsTest extends ShopTestBase {
	@Test
	public void personalAsksTheHostToLogInThenOpens() {
		// This start carries only the key and no user, which is what makes the personal tab ask
		// the host to log in.
		start(new Intent("com.norvavel.ule.post.sdk.ui_MAIN").putExtra("LOGIN_SECKEY", "K70001"));
		front(Index.class);
		tab(2);
		Activity dummy = next();
		ShadowActivity.IntentForResult login = shadowOf(dummy).getNextStartedActivityForResult();
		assertEquals("com.talvilix.tordarel.android.action.LOGIN", login.intent.getAction());
		assertEquals("70001", login.intent.getStringExtra("APP_ID"));
		assertEquals("K70001", login.intent.getStringExtra("LOGIN_SECKEY"));
		// the host's login screen answers with the user and its signature
		shadowOf(dummy).receiveResult(login.intent, Activity.RESULT_OK, loginIntent(null));
		waitShows(front(Personal.class), "Li Lei");
		assertEquals("u1001", sdkcontext.user.userID);

		// back from the shop's last screen is the host's main screen
		while (!main.isFinishing()) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
		}
		assertEquals("com.evtemex.tordarel.app.ui.MainUI", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongSignatureIsRefused() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN").putExtra("Sign", "forged"));
		// A Sign extra that does not match the rest of the login data makes main finish during
		// start.
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushMessageOpensItsProduct() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		front(Index.class);
		// The push store is created before its static mUPPSManager is used. The message is filed
		// under M9, the same id that the notify intent names in MSG_ID.
		UlePostPushStoreManager.newInstanceUlePostPushStroeManager();
		UlePostPushStoreManager.mUPPSManager.putPushMsgeInfo("M9", "wgtclass=PrdDetail&listid=1003&msgid=9");
		controller.newIntent(new Intent("com.norvavel.ule.post.sdk.ui_PLUGINNOTIFYUI").putExtra("MSG_ID", "M9"));
		// The activity is paused and resumed after newIntent, as Android does for a running
		// activity, so it acts on the new intent. In the message, listid 1003 points to the honey,
		// and the push route is expected to set PUSH_TYPE to "1".
		controller.pause().resume();
		waitShows(front(PrdDetail.class), "Mountain honey");
		assertEquals("1", sdkcontext.PUSH_TYPE);
	}

	@Test
	public void emptyCartSaysSoAndPagesAreLogged() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		tab(1);
		Cart cart = front(Cart.class);
		waitShows(cart, "暂无商品");
		assertEquals("the cart is empty", ShadowToast.getTextOfLatestToast());
		// Page views are read from the test server. The cart counts as logged once any entry's
		// targetName starts with ui.wgt.Cart#.
		until("page view logged", () -> server.pageViews().stream()
				.anyMatch(v -> v.get("targetName").startsWith("ui.wgt.Cart#")));
	}

	@Test
	public void scannedAddressOpensItsPage() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		tab(2);
		click(front(Personal.class), R.id.personal_twoCode_lly_com_norvavel_ule_android_lib);
		Activity dummy = next();
		ShadowActivity.IntentForResult scan = shadowOf(dummy).getNextStartedActivityForResult();
		// The scanner is built from the intent the shop sent, so it sees the shop's extras. Its
		// result code and data are then passed back as the answer to that request. The typed
		// address names a description page, so ProductDetail is expected.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		((EditText) capture.findViewById(android.R.id.input)).setText("http://api.shop.example/desc/1001.html");
		capture.findViewById(android.R.id.button1).performClick();
		shadowOf(dummy).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		front(ProductDetail.class);
	}
}
