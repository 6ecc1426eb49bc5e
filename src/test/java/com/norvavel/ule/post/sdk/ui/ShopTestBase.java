/*
 * Base for the shop UI tests, holding the server, the activity and the helpers shared by them.
 * Before each test a ShopServer starts on a free port, the SDK's static sdkcontext is pointed at
 * it, and the login and queue state it keeps between tests is cleared. After each test the Main
 * activity is torn down and the server stopped. start() builds Main and keeps its body container,
 * whose current view is the screen in front; front(), waitShows() and nth() all rest on until().
 * until() runs the main looper in 50 ms steps until a condition holds, failing after about 10 s of
 * wall time. The view searches walk the tree depth first. product() and orderToPay() chain these
 * helpers to reach screens as a user would.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtemex.android.common.util.SignDigest;
import com.norvavel.ule.post.sdk.sdkcontext;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

/**
 * Starts the shopping plug-in's Main as the host does (its _MAIN action with the signed login
 * extras) against the stand-in shop server, and finds its way around the screens.
 */
public abstract class ShopTestBase {
	/**
	 * A fresh server per test, so orders, addresses and cards start from the server's initial
	 * data.
	 */
	protected ShopServer server;
	protected ActivityController<Main> controller;
	protected Main main;
	protected WGTContainer container;

	@Before
	public void startServer() throws Exception {
		// Robolectric's log goes to stdout only when the shop.log system property is set.
		org.robolectric.shadows.ShadowLog.stream = System.getProperty("shop.log") != null ? System.out : null;
		// Port 0 takes a free port; url() is then passed to the SDK.
		server = ShopServer.start(0);
		sdkcontext.config.SERVER_ULE = server.url();
		// sdkcontext is static and lives across the tests in one JVM, so its login, loading and
		// queue state is reset here.
		sdkcontext.ISLOADING = false;
		sdkcontext.POSTUID = "";
		sdkcontext.currentTokenType = sdkcontext.UseTokenType.Cache;
		sdkcontext.listQueue.clear();
	}

	@After
	public void stopServer() {
		// The controller is null when a test failed before start(); otherwise the activity is
		// taken through its shutdown before the server stops.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** The intent the host's Home tile sends for app 70001 with the user u1001 logged in. */
	protected static Intent loginIntent(String action) {
		// Sign is the digest of uid, token, extUid and the SDK's app secret joined in that order.
		// The extras must match these same values for the login to pass.
		String uid = "u1001", token = "tk-1001", extUid = "";
		return new Intent(action).putExtra("LOGIN_SECKEY", "seckey-70001").putExtra("Uid", uid)
				.putExtra("LoginToken", token).putExtra("NickName", "Li Lei").putExtra("ExtUid", extUid)
				.putExtra("Sign", SignDigest.digest(uid + token + extUid + sdkcontext.POSTAPPSECRET));
	}

	protected Main start(Intent intent) {
		// Sets the component explicitly so the _MAIN action resolves to Main.
		intent.setClassName("com.talvilix.tordarel.android", Main.class.getName());
		// setup() takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		container = (WGTContainer) main.findViewById(R.id.main_body_com_norvavel_ule_android_lib);
		idle();
		return main;
	}

	/** Runs the main looper, with its clock, so that posted work and layout passes happen. */
	protected static void idle() {
		// idleFor advances the looper's clock by 50 ms, so posted work and delayed messages due
		// within it run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Lets the main looper run until cond holds (the services answer on other threads). */
	protected static void until(String what, BooleanSupplier cond) {
		// Fixed-message form of the lazy overload.
		until(() -> what, cond);
	}

	/**
	 * The message supplier is only called on failure, so it can describe the screen as it was when
	 * the wait gave up.
	 */
	protected static void until(java.util.function.Supplier<String> what, BooleanSupplier cond) {
		// The limit is 10,000 ms of wall time. The first idle() lets a condition met by pending
		// work pass without a sleep; each later round sleeps 5 ms for the server threads and then
		// runs the looper.
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(what.get());
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T front(Class<T> wgt) {
		// Waits until the container's current view has this class, then returns that view.
		until("front is " + wgt.getSimpleName(), () -> wgt.isInstance(container.getCurrentView()));
		return (T) container.getCurrentView();
	}

	/** Whether some visible text in view contains text. */
	protected static boolean shows(View view, String text) {
		// A hidden view, GONE or INVISIBLE, hides its whole subtree, so its text never counts.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fails with the view's texts in the message, to show what the screen held instead.
	 */
	protected void waitShows(View view, String text) {
		until(() -> "shows " + text + " in " + texts(view), () -> shows(view, text));
	}

	/**
	 * Joins every TextView's text under view, hidden ones included and marked "(hidden)", each
	 * followed by "|". A visible "A" and a hidden "B" give "A|B(hidden)|".
	 */
	protected static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + (view.getVisibility() == View.VISIBLE ? "" : "(hidden)") + "|";
		}
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				b.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The n-th view (from 0, depth first) with this id under root. */
	protected static View nth(View root, int id, int n) {
		// The search is redone on every poll, since the tree changes while screens load. It waits
		// until at least n + 1 matches exist, and then found holds the last pass.
		java.util.List<View> found = new java.util.ArrayList<View>();
		until("view " + root.getResources().getResourceEntryName(id) + " #" + n, () -> {
			found.clear();
			collect(root, id, found);
			return found.size() > n;
		});
		return found.get(n);
	}

	/**
	 * Includes v itself, so a root with the id counts as match 0.
	 */
	private static void collect(View v, int id, java.util.List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** Opens the product detail of a listing, as the lists do. */
	protected com.norvavel.ule.post.sdk.ui.wgt.PrdDetail product(String listId, String name) {
		((com.norvavel.ule.post.sdk.ui.wgt.PrdDetail) container.Add(com.norvavel.ule.post.sdk.ui.wgt.PrdDetail.class))
				.getdata(listId);
		// Waits until the detail's name field shows name, meaning the listing's data has arrived.
		com.norvavel.ule.post.sdk.ui.wgt.PrdDetail detail = front(com.norvavel.ule.post.sdk.ui.wgt.PrdDetail.class);
		until("product " + listId, () -> name.equals(((TextView) detail
				.findViewById(R.id.prdDetail_titleDown_name_tv_com_norvavel_ule_android_lib)).getText().toString()));
		return detail;
	}

	/** Buys one of a listing through the cart and the order confirmation, up to its payment. */
	protected com.norvavel.ule.post.sdk.ui.wgt.OrderToPay orderToPay(String listId, String name, int count) {
		// Sets the quantity before the to-pay button, which puts the listing in the cart.
		com.norvavel.ule.post.sdk.ui.wgt.PrdDetail detail = product(listId, name);
		((TextView) detail.findViewById(R.id.prdDetail_editNum_ET_com_norvavel_ule_android_lib)).setText(String.valueOf(count));
		click(detail, R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		// Main.cartNumber rising above 0 marks the add as done before the cart tab is opened.
		until("added", () -> Main.cartNumber > 0);
		tab(1);
		com.norvavel.ule.post.sdk.ui.wgt.Cart cart = front(com.norvavel.ule.post.sdk.ui.wgt.Cart.class);
		waitShows(cart, name);
		click(cart, R.id.submit_btn_com_norvavel_ule_android_lib);
		com.norvavel.ule.post.sdk.ui.wgt.OrderComfirm confirm = front(com.norvavel.ule.post.sdk.ui.wgt.OrderComfirm.class);
		// The default address must load before the phone field is filled and the order submitted.
		waitShows(confirm, "1 Main Street");
		((TextView) nth(confirm, R.id.orderConfirm_phoneNumbers_et_com_norvavel_ule_android_lib, 0)).setText("13800000000");
		click(confirm, R.id.orderConfirm_toPay_tv_com_norvavel_ule_android_lib);
		return front(com.norvavel.ule.post.sdk.ui.wgt.OrderToPay.class);
	}

	/** Runs the activity a screen started for a result and hands its answer back to the caller. */
	protected static android.app.Activity runForResult(android.app.Activity caller) {
		// A one-element array lets the lambda store the request it polled.
		org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		until("started for result", () -> (started[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
		shadowOf(caller).getNextStartedActivity(); // the same start, in the list of all starts that next() reads
		android.app.Activity child;
		try {
			// Builds the requested activity from its intent's component class and runs it to
			// resumed. Its result code and intent are then delivered to the caller's
			// onActivityResult.
			child = Robolectric.buildActivity(Class.forName(started[0].intent.getComponent().getClassName())
					.asSubclass(android.app.Activity.class), started[0].intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle();
		shadowOf(caller).receiveResult(started[0].intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
		return child;
	}

	/** Starts the activity that Main (or its widgets) started last. */
	protected android.app.Activity next() {
		// Unlike runForResult, this only starts the activity and delivers no result.
		Intent[] started = new Intent[1];
		until("started", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		try {
			android.app.Activity a = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
					.asSubclass(android.app.Activity.class), started[0]).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The latest dialog's message, or an empty string when no dialog was shown.
	 */
	protected static String dialogText() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Taps a tab of Main's footer: 0 home, 1 cart, 2 personal. */
	protected void tab(int index) {
		// Each footer child is a tab group whose first child takes the click.
		ViewGroup ft = (ViewGroup) main.findViewById(R.id.main_foot_com_norvavel_ule_android_lib);
		((ViewGroup) ft.getChildAt(index)).getChildAt(0).performClick();
		idle();
	}

	/**
	 * Fails with the id when root has no such view; the looper runs after the click so its effects
	 * show.
	 */
	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		idle();
	}
}
