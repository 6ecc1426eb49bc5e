/*
 * Exercises the cart and the order confirmation through the UI. The cart is filled by opening
 * products with product(...) and pressing the detail's add button, and tab(1) then switches to the
 * cart. Main.cartNumber and on-screen texts are polled with until and waitShows, because they
 * change after the clicks return. The settle test carries the cart into OrderComfirm, applies a
 * listed coupon and passes the phone check before reaching OrderToPay. The other tests cover a
 * per-listing limit, a refused coupon code and a cart load that fails.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.norvavel.ule.post.sdk.ui.wgt.Cart;
import com.norvavel.ule.post.sdk.ui.wgt.CouponList;
import com.norvavel.ule.post.sdk.ui.wgt.Index;
import com.norvavel.ule.post.sdk.ui.wgt.OrderComfirm;
import com.norvavel.ule.post.sdk.ui.wgt.OrderToPay;
import com.norvavel.ule.post.sdk.ui.wgt.PrdDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart (edit, delete, settle) and the order confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class CartOrderJobsTest extends ShopTestBase {
	@Test
	public void cartEditDeleteAndSettle() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		click(product("1001", "Porcelain tea set"), R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		until("cart holds 1", () -> Main.cartNumber == 1);
		click(product("1002", "Rice 5 kg"), R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		until("cart holds 2", () -> Main.cartNumber == 2);
		tab(1);
		Cart cart = front(Cart.class);
		waitShows(cart, "Rice 5 kg");
		waitShows(cart, "Porcelain tea set");

		// more of the first product, then the second one out
		nth(cart, R.id.edit_com_norvavel_ule_android_lib, 0).performClick();
		// The count is awaited only after the second edit click, so the add is expected to take
		// effect once editing is toggled again. idle here lets the row's controls respond before
		// add is pressed.
		idle();
		nth(cart, R.id.add_com_norvavel_ule_android_lib, 0).performClick();
		nth(cart, R.id.edit_com_norvavel_ule_android_lib, 0).performClick();
		// Three is one tea set, plus one rice, plus the added tea set. Removing the rice line
		// below takes 1 away, leaving 2.
		until("cart holds 3", () -> Main.cartNumber == 3);
		nth(cart, R.id.edit_com_norvavel_ule_android_lib, 1).performClick();
		idle();
		nth(cart, R.id.remove_com_norvavel_ule_android_lib, 1).performClick();
		until("cart holds 2", () -> Main.cartNumber == 2);
		until("rice gone", () -> !shows(cart, "Rice 5 kg"));

		click(cart, R.id.submit_btn_com_norvavel_ule_android_lib);
		OrderComfirm confirm = front(OrderComfirm.class);
		waitShows(confirm, "1 Main Street");
		// ￥176.00 is two tea sets at the 88.00 their detail screen shows, now that the rice is
		// gone.
		waitShows(confirm, "￥176.00");

		// the store's coupon, chosen from the list, takes 10 off
		nth(confirm, R.id.orderConfirm_couponChoose_img_com_norvavel_ule_android_lib, 0).performClick();
		CouponList coupons = front(CouponList.class);
		waitShows(coupons, "CP100001");
		nth(coupons, R.id.couponItem_Use_tv_com_norvavel_ule_android_lib, 0).performClick();
		// front is checked again, so the coupon choice must bring the confirmation screen back
		// before the new total is read from confirm.
		front(OrderComfirm.class);
		waitShows(confirm, "￥166.00");

		// the order goes out once the buyer's own mobile number is given
		click(confirm, R.id.orderConfirm_toPay_tv_com_norvavel_ule_android_lib);
		// This first tap is made with the phone field still empty, so the toast shown must be the
		// missing-number one. Only then is the number typed and the tap repeated.
		assertEquals("请先输入您自己正确的手机号!", ShadowToast.getTextOfLatestToast());
		((EditText) nth(confirm, R.id.orderConfirm_phoneNumbers_et_com_norvavel_ule_android_lib, 0)).setText("13800000000");
		click(confirm, R.id.orderConfirm_toPay_tv_com_norvavel_ule_android_lib);
		OrderToPay pay = front(OrderToPay.class);
		waitShows(pay, "￥166.00");
	}

	@Test
	public void aLimitedListingIsEditedWithinItsLimit() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		click(product("1002", "Rice 5 kg"), R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		until("cart holds 1", () -> Main.cartNumber == 1);
		tab(1);
		Cart cart = front(Cart.class);
		waitShows(cart, "Rice 5 kg");
		nth(cart, R.id.edit_com_norvavel_ule_android_lib, 0).performClick();
		idle();
		nth(cart, R.id.add_com_norvavel_ule_android_lib, 0).performClick();
		nth(cart, R.id.edit_com_norvavel_ule_android_lib, 0).performClick();
		// Rice is the limited listing here, and one edit round with add must still raise the count
		// from 1 to 2.
		until("cart holds 2", () -> Main.cartNumber == 2);
	}

	@Test
	public void aWrongCouponCodeIsRefused() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		click(product("1001", "Porcelain tea set"), R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		until("cart holds 1", () -> Main.cartNumber == 1);
		tab(1);
		Cart cart = front(Cart.class);
		waitShows(cart, "Porcelain tea set");
		click(cart, R.id.submit_btn_com_norvavel_ule_android_lib);
		OrderComfirm confirm = front(OrderComfirm.class);
		waitShows(confirm, "1 Main Street");
		((EditText) nth(confirm, R.id.orderConfirm_couponEdit_et_com_norvavel_ule_android_lib, 0)).setText("CP999999");
		// No button is pressed after typing, so the refusal toast must follow from entering the
		// code alone.
		until("refused", () -> "优惠劵不可用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCartThatCannotLoadDoesNotStayBehindTheSpinner() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		waitShows(front(Index.class), "Tea week");
		// The latest dialog before the tab switch is remembered. The wait below then accepts only
		// a dialog opened afterwards, not one left over from loading the home screen.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// Armed before tab(1), so the cart's load is the request that meets the failure.
		server.failNext(100);
		tab(1);
		front(Cart.class);
		// A one-element array is used because the lambda can only capture an effectively final
		// local. It keeps the spinner found by the first wait so the second wait checks that same
		// dialog.
		android.app.Dialog[] spinner = new android.app.Dialog[1];
		until("the cart's spinner", () -> (spinner[0] = ShadowDialog.getLatestDialog()) != before && spinner[0] != null);
		until("the spinner gone once the load failed", () -> !spinner[0].isShowing());
	}
}
