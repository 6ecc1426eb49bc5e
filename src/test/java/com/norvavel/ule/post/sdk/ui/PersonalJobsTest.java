/*
 * Drives the shop's personal centre end to end under Robolectric, on a tall screen of 360 by 1200
 * dp. Most tests start the main screen with a login intent and switch to tab 2. From there they
 * walk through order lists, order detail and comments, addresses, coupons, favourites, mail, app
 * download, unpaid orders and shop cards, checking texts, toasts and started intents. The private
 * helpers find list rows by their text, press the header's last button and accept the latest alert
 * dialog. Each helper idles the main looper after its click so the next check sees the effects.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvavel.ule.common.domain.OrderItem;
import com.norvavel.ule.post.sdk.ui.adapter.OrderDetailAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.AddressArea;
import com.norvavel.ule.post.sdk.ui.wgt.AddressList;
import com.norvavel.ule.post.sdk.ui.wgt.AddressNew;
import com.norvavel.ule.post.sdk.ui.wgt.AddressSet;
import com.norvavel.ule.post.sdk.ui.wgt.CouponList;
import com.norvavel.ule.post.sdk.ui.wgt.EtComment;
import com.norvavel.ule.post.sdk.ui.wgt.Favorite;
import com.norvavel.ule.post.sdk.ui.wgt.InnerMail;
import com.norvavel.ule.post.sdk.ui.wgt.LogisticInfo;
import com.norvavel.ule.post.sdk.ui.wgt.OrderDetail;
import com.norvavel.ule.post.sdk.ui.wgt.Personal;
import com.norvavel.ule.post.sdk.ui.wgt.PersonalOrderList;
import com.norvavel.ule.post.sdk.ui.wgt.PrdDetail;
import com.norvavel.ule.post.sdk.ui.wgt.ULECardBind;
import com.norvavel.ule.post.sdk.ui.wgt.ULECardList;
import com.norvavel.ule.post.sdk.ui.wgt.UleCardBindSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The personal centre and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class PersonalJobsTest extends ShopTestBase {
	/**
	 * Opens the main screen with the login intent, moves to tab 2 and returns the Personal screen
	 * found there; the tests that begin in the personal centre start from here.
	 */
	private Personal personal() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		tab(2);
		return front(Personal.class);
	}

	/**
	 * Clicks an item by position alone, passing no view and using the position as the id; used
	 * where the row's view is not needed, such as the area picker and the address list.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** Taps the row of a list under root that shows text. */
	private static void tapRow(android.view.View root, String text) {
		// A one-slot array lets the lambda given to until keep the row it found, since a lambda
		// cannot assign a local variable.
		android.view.View[] row = new android.view.View[1];
		until("a row with " + text, () -> (row[0] = rowShowing(root, text)) != null);
		// rowShowing only returns views whose parent is an AdapterView, so this cast holds;
		// clicking with the real row view and its position is closer to a user's tap than tap
		// above.
		AdapterView<?> list = (AdapterView<?>) row[0].getParent();
		list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
		idle();
	}

	/**
	 * Depth-first search from v for the first view that is a direct child of an AdapterView and
	 * shows the text. Children of a ViewGroup that is not VISIBLE are not searched, so rows of
	 * hidden lists never match, and null means no row was found.
	 */
	private static android.view.View rowShowing(android.view.View v, String text) {
		if (v.getParent() instanceof AdapterView && shows(v, text)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup && v.getVisibility() == android.view.View.VISIBLE) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View r = rowShowing(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Expects one order awaiting receipt and one awaiting feedback. The first is followed to its
	 * logistics and then confirmed; the second is followed to its detail and given a five-star
	 * comment.
	 */
	@Test
	public void countsOrdersLogisticsReceiptDetailAndComment() {
		Personal personal = personal();
		TextView unConfirm = (TextView) personal.findViewById(R.id.personal_unConfirm_tv_com_norvavel_ule_android_lib);
		// The counts load asynchronously, so the test waits for the awaiting-receipt badge before
		// it reads the feedback badge directly.
		until("counts", () -> "1".equals(unConfirm.getText().toString()));
		assertEquals("1", ((TextView) personal.findViewById(R.id.personal_unFeedback_tv_com_norvavel_ule_android_lib)).getText()
				.toString());

		// on its way: its parcel's logistics, then its receipt confirmed
		click(personal, R.id.personal_unConfirm_lly_com_norvavel_ule_android_lib);
		PersonalOrderList orders = front(PersonalOrderList.class);
		waitShows(orders, "￥98.00");
		// The first logistics button belongs to the ￥98.00 order; after Back the list screen is
		// looked up again before its first confirm button is pressed.
		nth(orders, R.id.shoppingcar_checkLogisticInfo_com_norvavel_ule_android_lib, 0).performClick();
		waitShows(front(LogisticInfo.class), "Shipped");
		container.Back();
		nth(front(PersonalOrderList.class), R.id.shoppingcar_confirmItem_com_norvavel_ule_android_lib, 0).performClick();
		// Once receipt is confirmed, the list is expected to show the text of its empty page.
		waitShows(orders, "暂无订单!");

		// received: the order's detail, then a comment on its product
		container.Back();
		click(front(Personal.class), R.id.personal_unFeedback_lly_com_norvavel_ule_android_lib);
		// The received order is chosen by its price, ￥89.80, and its detail must list Rice 5 kg
		// before the feedback button is pressed.
		tapRow(front(PersonalOrderList.class), "￥89.80");
		OrderDetail detail = front(OrderDetail.class);
		waitShows(detail, "Rice 5 kg");
		nth(detail, R.id.orderDetail_feedback_btn_com_norvavel_ule_android_lib, 0).performClick();
		EtComment comment = front(EtComment.class);
		((RatingBar) comment.findViewById(R.id.et_comment_product_quality_com_norvavel_ule_android_lib)).setRating(5);
		((EditText) comment.findViewById(R.id.et_commmet_content_com_norvavel_ule_android_lib)).setText("Fine grains");
		click(comment, R.id.comment_content_submit_com_norvavel_ule_android_lib);
		// After submitting, the test only looks up OrderDetail again; no other outcome of the
		// comment is checked.
		front(OrderDetail.class);
	}

	/**
	 * Checks that a recycled row is cleared. Row 0 gets a red drawable set by hand; the same view
	 * is then reused for item 1, whose picture text is empty and which has no attribute. Neither
	 * the drawable nor the first item's White attribute may remain.
	 */
	@Test
	public void anOrderDetailRowShowsNothingOfTheProductItShowedBefore() throws Exception {
		OrderDetailAdapter adapter = new OrderDetailAdapter(RuntimeEnvironment.getApplication(), 0, java.util.Arrays.asList(
				new OrderItem(new a.b.a.d("{\"product_name\":\"Porcelain tea set\",\"product_pic\":\"http://api.shop.example/img/1001.png\",\"attribute\":\"White\",\"sal_price\":\"88.00\"}")),
				new OrderItem(new a.b.a.d("{\"product_name\":\"Rice 5 kg\",\"product_pic\":\"\",\"sal_price\":\"89.80\"}"))));
		View row = adapter.getView(0, null, null);
		ImageView pic = (ImageView) row.findViewById(R.id.orderDetailItem_leftPic_img_com_norvavel_ule_android_lib);
		pic.setImageDrawable(new ColorDrawable(0xffff0000)); // the tea set's picture, loaded
		adapter.getView(1, row, null);
		assertNull(pic.getDrawable());
		assertTrue(!shows(row, "White"));
	}

	@Test
	public void anOrderPaidAfterTheReceiptListEmptiedIsConfirmed() {
		Personal personal = personal();
		click(personal, R.id.personal_unConfirm_lly_com_norvavel_ule_android_lib);
		PersonalOrderList orders = front(PersonalOrderList.class);
		waitShows(orders, "确认收货");
		nth(orders, R.id.shoppingcar_confirmItem_com_norvavel_ule_android_lib, 0).performClick();
		// the list of those awaiting receipt shows its empty page too, once it is loaded again
		java.util.function.BooleanSupplier noneAwaits = () -> texts(orders).split("暂无订单!").length > 2;
		until("none awaits receipt", noneAwaits);
		container.Back();

		// a new order, paid with a shop card, then its receipt confirmed
		com.norvavel.ule.post.sdk.ui.wgt.OrderToPay pay = orderToPay("1001", "Porcelain tea set", 1);
		// The server is told to accept payment before the card form is submitted, so the flow
		// reaches PaySuccess.
		server.setPaid(true);
		click(pay, R.id.orderToPay_uleCard_lly_com_norvavel_ule_android_lib);
		com.norvavel.ule.post.sdk.ui.wgt.PayByUleCard card = front(com.norvavel.ule.post.sdk.ui.wgt.PayByUleCard.class);
		((EditText) card.findViewById(R.id.uleLayout_cardbind_no_com_norvavel_ule_android_lib)).setText("8800000000000002");
		((EditText) card.findViewById(R.id.uleLayout_cardbind_pw_com_norvavel_ule_android_lib)).setText("654321");
		click(card, R.id.ulelayout_cardbind_button_com_norvavel_ule_android_lib);
		front(com.norvavel.ule.post.sdk.ui.wgt.PaySuccess.class);
		// Back on tab 2, the awaiting-receipt list is opened again and must show the confirm text
		// for the newly paid order.
		tab(2);
		click(front(Personal.class), R.id.personal_unConfirm_lly_com_norvavel_ule_android_lib);
		waitShows(front(PersonalOrderList.class), "确认收货");
		nth(orders, R.id.shoppingcar_confirmItem_com_norvavel_ule_android_lib, 0).performClick();
		until("received", noneAwaits);
		container.Back();
		TextView unConfirm = (TextView) personal.findViewById(R.id.personal_unConfirm_tv_com_norvavel_ule_android_lib);
		// personal is the screen object from the start of the test; its badge is expected to reach
		// 0 once the list is left.
		until("counted as received", () -> "0".equals(unConfirm.getText().toString()));
	}

	/**
	 * Adds an address through the form and the area picker, then edits it, makes it default and
	 * deletes it. The new address sits at position 1 of the list, after 1 Main Street.
	 */
	@Test
	public void addressesAddWithAreaEditDefaultAndDelete() {
		Personal personal = personal();
		click(personal, R.id.personal_myAddress_lly_com_norvavel_ule_android_lib);
		AddressList list = front(AddressList.class);
		waitShows(list, "1 Main Street");

		// a new address: the form refuses what is missing, the area picker fills region and post code
		click(list, R.id.address_addNewAddress_btn_com_norvavel_ule_android_lib);
		AddressNew form = front(AddressNew.class);
		// Saving with every field empty gives the missing-name toast first.
		save();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.addressNew_editName_et_com_norvavel_ule_android_lib)).setText("Han Mei");
		((EditText) form.findViewById(R.id.addressNew_editPhone_et_com_norvavel_ule_android_lib)).setText("13900000000");
		((EditText) form.findViewById(R.id.addressNew_editDetailInfo_et_com_norvavel_ule_android_lib)).setText("9 West Road");
		click(form, R.id.addressNew_editCityInfo_tx_com_norvavel_ule_android_lib);
		AddressArea area = front(AddressArea.class);
		waitShows(area, "Shanghai");
		// The area picker's first child is its list. It is tapped three times: position 0, then 0
		// again, then 1, which picks Xicheng. The choice fills the region as BeijingBeijingXicheng
		// and the post code as 100032.
		tap((AdapterView<?>) area.getChildAt(0), 0);
		// The first level has been replaced once Shanghai no longer shows.
		until("cities", () -> !shows(area, "Shanghai"));
		tap((AdapterView<?>) area.getChildAt(0), 0);
		waitShows(area, "Xicheng");
		tap((AdapterView<?>) area.getChildAt(0), 1);
		front(AddressNew.class);
		assertEquals("100032", ((TextView) form.findViewById(R.id.addressNew_editPostCode_et_com_norvavel_ule_android_lib))
				.getText().toString());
		save();
		waitShows(front(AddressList.class), "9 West Road");
		waitShows(list, "BeijingBeijingXicheng");

		// the new one edited, made default, then deleted
		tap((AdapterView<?>) list.findViewById(R.id.address_listView_ls_com_norvavel_ule_android_lib), 1);
		AddressSet set = front(AddressSet.class);
		waitShows(set, "Han Mei");
		// On the AddressSet screen the header's last button opens the edit form rather than
		// saving.
		save();
		AddressNew edit = front(AddressNew.class);
		((EditText) edit.findViewById(R.id.addressNew_editDetailInfo_et_com_norvavel_ule_android_lib)).setText("10 West Road");
		save();
		waitShows(front(AddressList.class), "10 West Road");
		// The edited address is opened again at position 1 to make it default, then a third time
		// to delete it, confirmed through the dialog.
		tap((AdapterView<?>) list.findViewById(R.id.address_listView_ls_com_norvavel_ule_android_lib), 1);
		click(front(AddressSet.class), R.id.addressset_defualt_btn_com_norvavel_ule_android_lib);
		front(AddressList.class);
		tap((AdapterView<?>) list.findViewById(R.id.address_listView_ls_com_norvavel_ule_android_lib), 1);
		click(front(AddressSet.class), R.id.addressset_delete_btn_com_norvavel_ule_android_lib);
		acceptDialog();
		until("deleted", () -> !shows(front(AddressList.class), "10 West Road"));
	}

	/**
	 * Presses the last child of the main header, which these screens use as their save or edit
	 * action, then idles.
	 */
	private void save() {
		android.view.ViewGroup header = (android.view.ViewGroup) main.findViewById(R.id.main_head_com_norvavel_ule_android_lib);
		header.getChildAt(header.getChildCount() - 1).performClick();
		idle();
	}

	/**
	 * Waits until an alert dialog is the latest one, presses its positive button and idles so the
	 * result is applied.
	 */
	private static void acceptDialog() {
		until("dialog", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	/**
	 * Favourites a product from its detail screen. It then checks coupons, removes the favourite,
	 * reads the inner mail and downloads a recommended app until its button offers to install it.
	 */
	@Test
	public void couponsFavouritesMailAndAppDownload() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		PrdDetail detail = product("1003", "Mountain honey");
		click(detail, R.id.prdDetail_titleDown_pic_img_com_norvavel_ule_android_lib);
		// The favourite counts as done on the expected toast, or on any toast while the detail
		// still shows the product.
		until("favourite", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast())
				|| shows(detail, "Mountain honey") && ShadowToast.shownToastCount() > 0);
		tab(2);
		Personal personal = front(Personal.class);

		click(personal, R.id.personal_coupon_lly_com_norvavel_ule_android_lib);
		waitShows(front(CouponList.class), "CP200002");
		container.Back();
		click(front(Personal.class), R.id.personal_favorite_lly_com_norvavel_ule_android_lib);
		Favorite favourites = front(Favorite.class);
		waitShows(favourites, "Mountain honey");
		nth(favourites, R.id.famous_item_delete_com_norvavel_ule_android_lib, 0).performClick();
		until("unfavoured", () -> !shows(favourites, "Mountain honey"));
		container.Back();
		click(front(Personal.class), R.id.personal_innerMail_lly_com_norvavel_ule_android_lib);
		waitShows(front(InnerMail.class), "Welcome to the shop");
		container.Back();

		// a recommended app: downloaded, then handed to the installer
		waitShows(personal, "Post News");
		TextView button = (TextView) nth(personal, R.id.setting_list_btn_com_norvavel_ule_android_lib, 0);
		button.performClick();
		// The label changes to the text checked here when the download finishes. The second click
		// must then start an ACTION_VIEW intent with the APK MIME type.
		until("downloaded", () -> "安装".equals(button.getText().toString()));
		button.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/**
	 * Places an unpaid order and waits for the unpaid badge to read 1. Paying with no order chosen
	 * gives a toast; with the first order chosen, OrderToPay opens for ￥49.90.
	 */
	@Test
	public void unpaidOrdersArePaidTogether() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		orderToPay("1002", "Rice 5 kg", 1);
		tab(2);
		Personal personal = front(Personal.class);
		until("one unpaid", () -> "1".equals(((TextView) personal
				.findViewById(R.id.personal_unpaidOrder_tv_com_norvavel_ule_android_lib)).getText().toString()));
		click(personal, R.id.personal_unpaidOrder_lly_com_norvavel_ule_android_lib);
		PersonalOrderList orders = front(PersonalOrderList.class);
		waitShows(orders, "￥49.90");
		// android.R.id.button1 is the list's pay button here; pressed before any order is ticked,
		// it only shows the toast.
		nth(orders, android.R.id.button1, 0).performClick();
		assertEquals("请选择订单!", ShadowToast.getTextOfLatestToast());
		nth(orders, R.id.shoppingcar_choose_cb_com_norvavel_ule_android_lib, 0).performClick();
		nth(orders, android.R.id.button1, 0).performClick();
		waitShows(front(com.norvavel.ule.post.sdk.ui.wgt.OrderToPay.class), "￥49.90");
	}

	/**
	 * Lists the one bound shop card, checks a second card's balance of ￥100.00 and binds it. It
	 * then goes back to the personal centre and reopens the list to see both cards.
	 */
	@Test
	public void shopCardsListBindAndBalance() {
		Personal personal = personal();
		click(personal, R.id.personal_myUleCard_lly_com_norvavel_ule_android_lib);
		ULECardList cards = front(ULECardList.class);
		waitShows(cards, "8800000000000001");
		waitShows(cards, "￥150.00");
		click(cards, R.id.ule_card_button_com_norvavel_ule_android_lib);
		ULECardBind bind = front(ULECardBind.class);
		((EditText) bind.findViewById(R.id.ule_cardbind_no_com_norvavel_ule_android_lib)).setText("8800000000000002");
		((EditText) bind.findViewById(R.id.ule_cardbind_pw_com_norvavel_ule_android_lib)).setText("654321");
		// The check button asks for the balance of the entered card and password before anything
		// is bound.
		click(bind, R.id.ulecardBinde_check_btn_com_norvavel_ule_android_lib);
		waitShows(bind, "￥100.00");
		click(bind, R.id.ule_cardbind_button_com_norvavel_ule_android_lib);
		front(UleCardBindSuccess.class);
		// Two Backs are expected to leave the success and bind screens and land back on the
		// personal centre.
		container.Back();
		container.Back();
		click(front(Personal.class), R.id.personal_myUleCard_lly_com_norvavel_ule_android_lib);
		waitShows(front(ULECardList.class), "8800000000000002");
		// cards is the list object from the first opening; the first card must still be shown on
		// it.
		assertTrue(shows(cards, "8800000000000001"));
	}
}
