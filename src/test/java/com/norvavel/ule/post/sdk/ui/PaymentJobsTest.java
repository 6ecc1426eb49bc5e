/*
 * Robolectric tests that drive the shop SDK's pay screens against a test server whose paid flag
 * decides whether an order counts as paid. Each test logs in, opens an order's pay screen and taps
 * through a payment method. The tests read the latest SMS code from the server and wait on dialog
 * text or on which view is in front. Where a step answers asynchronously, until repeats the check
 * or tap until it holds.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvavel.ule.post.sdk.ui.wgt.BindPostBankCard;
import com.norvavel.ule.post.sdk.ui.wgt.OrderToPay;
import com.norvavel.ule.post.sdk.ui.wgt.PayByOffLine;
import com.norvavel.ule.post.sdk.ui.wgt.PayByPostBankCard;
import com.norvavel.ule.post.sdk.ui.wgt.PayByUleCard;
import com.norvavel.ule.post.sdk.ui.wgt.PayFailure;
import com.norvavel.ule.post.sdk.ui.wgt.PaySuccess;
import com.norvavel.ule.post.sdk.ui.wgt.PostOffice;
import com.norvavel.ule.post.sdk.ui.wgt.SetUlePayPassword;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each way to pay an order: UnionPay, at a post office, the shop card, the postal bank card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class PaymentJobsTest extends ShopTestBase {
	@Test
	public void unionPayCounterAndShopCard() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		OrderToPay pay = orderToPay("1001", "Porcelain tea set", 2);
		// Waiting for the UnionPay text ensures the pay options are drawn before any is tapped.
		waitShows(pay, "UnionPay");

		// UnionPay: its plug-in answers unpaid, and the shop's check says so
		click(pay, R.id.orderToPay_quickPay_lly_com_norvavel_ule_android_lib);
		// The activity launched by the tap is run and its result handed back, which leads to the
		// shop's check.
		runForResult(next());
		until("checked", () -> dialogText().contains("payment not completed"));

		// at a post office: the instructions, then the offices near the user
		click(pay, R.id.orderToPay_offLine_lly_com_norvavel_ule_android_lib);
		PayByOffLine offline = front(PayByOffLine.class);
		waitShows(offline, "线下支付方式");
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and a position posted through the Robolectric shadow, so the offline
		// screen has a location to look up offices from.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		ViewGroup header = (ViewGroup) main.findViewById(R.id.main_head_com_norvavel_ule_android_lib);
		// The header's last child is the control that opens the nearby offices list.
		header.getChildAt(header.getChildCount() - 1).performClick();
		waitShows(front(PostOffice.class), "Central Post Office");
		// Two Back calls leave the office list and the offline screen, bringing the order screen
		// back in front for payByShopCard.
		container.Back();
		container.Back();

		// shop cards: one covers a part, the order is paid again, another covers the rest
		server.setPaid(true);
		payByShopCard("8800000000000002", "654321");
		PayFailure failure = front(PayFailure.class);
		waitShows(failure, "部分支付");
		waitShows(failure, "￥76.00");
		// Paying again from the failure screen returns to the order screen, where the second card
		// is used.
		click(failure, R.id.payFailure_rePay_com_norvavel_ule_android_lib);
		payByShopCard("8800000000000001", "123456");
		front(PaySuccess.class);
	}

	/**
	 * Opens the shop-card screen from the order screen in front, fills in number and password, and
	 * submits; callers check the outcome.
	 */
	private void payByShopCard(String number, String password) {
		click(front(OrderToPay.class), R.id.orderToPay_uleCard_lly_com_norvavel_ule_android_lib);
		PayByUleCard card = front(PayByUleCard.class);
		((EditText) card.findViewById(R.id.uleLayout_cardbind_no_com_norvavel_ule_android_lib)).setText(number);
		((EditText) card.findViewById(R.id.uleLayout_cardbind_pw_com_norvavel_ule_android_lib)).setText(password);
		click(card, R.id.ulelayout_cardbind_button_com_norvavel_ule_android_lib);
	}

	@Test
	public void payPasswordPostalCardAndCardBinding() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		OrderToPay pay = orderToPay("1002", "Rice 5 kg", 1);

		// no pay password yet: set one first; then the bound postal card, an SMS code, the password:
		// unpaid until the bank lets it through
		PayByPostBankCard card = setPasswordAndPayByPostalCard(pay);
		RadioGroup cards = (RadioGroup) card.findViewById(R.id.post_pay_password_rg_com_norvavel_ule_android_lib);
		// Waits until the card list has entries, then picks the first.
		until("cards", () -> cards.getChildCount() > 0);
		((RadioButton) cards.getChildAt(0)).performClick();
		// The code seen before the request is kept so the wait can tell when a new one has been
		// sent.
		String orderSms = server.lastSmsCode();
		click(card, R.id.post_pay_password_getcheck_button_com_norvavel_ule_android_lib);
		until("code sent", () -> server.lastSmsCode() != null && !server.lastSmsCode().equals(orderSms));
		((EditText) card.findViewById(R.id.post_pay_password_com_norvavel_ule_android_lib)).setText("135790");
		((EditText) card.findViewById(R.id.post_pay_password_getcheck_com_norvavel_ule_android_lib)).setText(server.lastSmsCode());
		// the code's serial number comes back after the code is sent, so the tap is repeated until it counts
		until("refused", () -> {
			click(card, R.id.post_pay_password_button_com_norvavel_ule_android_lib);
			return dialogText().contains("payment not completed");
		});

		// another postal card: bound with its SMS code, and it pays once the bank lets it through
		click(card, R.id.post_pay_bind_com_norvavel_ule_android_lib);
		BindPostBankCard bind = front(BindPostBankCard.class);
		((EditText) bind.findViewById(R.id.post_pay_cardno_com_norvavel_ule_android_lib)).setText("6221880000000002");
		((EditText) bind.findViewById(R.id.post_pay_name_com_norvavel_ule_android_lib)).setText("Li Lei");
		((EditText) bind.findViewById(R.id.post_pay_code_com_norvavel_ule_android_lib)).setText("110101199001010011");
		((EditText) bind.findViewById(R.id.post_pay_phone_com_norvavel_ule_android_lib)).setText("13800000000");
		String before = server.lastSmsCode();
		click(bind, R.id.post_pay_getcheck_com_norvavel_ule_android_lib);
		until("bind code sent", () -> server.lastSmsCode() != null && !server.lastSmsCode().equals(before));
		((EditText) bind.findViewById(R.id.post_check_code_com_norvavel_ule_android_lib)).setText(server.lastSmsCode());
		// Set only after the first postal attempt was refused, so that refusal is unaffected.
		server.setPaid(true);
		// Repeats the tap until PaySuccess is the container's current view.
		until("paid", () -> {
			click(bind, R.id.post_pay_button_com_norvavel_ule_android_lib);
			return container.getCurrentView() instanceof PaySuccess;
		});
	}

	@Test
	public void theForgottenPasswordLinkOpensThePasswordScreenNotThePaidOne() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		OrderToPay pay = orderToPay("1002", "Rice 5 kg", 1);
		click(setPasswordAndPayByPostalCard(pay), R.id.post_pay_findpassword_com_norvavel_ule_android_lib);
		front(SetUlePayPassword.class);
	}

	/** asked to set a pay password on paying by postal card, sets one, and pays by postal card again */
	private PayByPostBankCard setPasswordAndPayByPostalCard(OrderToPay pay) {
		click(pay, R.id.orderToPay_payByPost_lly_com_norvavel_ule_android_lib);
		until("asked for a password", () -> dialogText().contains("请设置支付密码"));
		// Confirming the prompt opens the password screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SetUlePayPassword set = front(SetUlePayPassword.class);
		((EditText) set.findViewById(R.id.post_password_password_com_norvavel_ule_android_lib)).setText("135790");
		((EditText) set.findViewById(R.id.post_password_password_confirm_com_norvavel_ule_android_lib)).setText("135790");
		click(set, R.id.post_password_button_com_norvavel_ule_android_lib);
		// With a password set, paying by postal card opens the card screen instead of the prompt.
		click(front(OrderToPay.class), R.id.orderToPay_payByPost_lly_com_norvavel_ule_android_lib);
		return front(PayByPostBankCard.class);
	}

	@Test
	public void unionPaySetPaidAfterAnUnpaidTryReachesTheSuccessScreen() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		OrderToPay pay = orderToPay("1002", "Rice 5 kg", 1);
		click(pay, R.id.orderToPay_quickPay_lly_com_norvavel_ule_android_lib);
		runForResult(next());
		until("unpaid", () -> dialogText().contains("payment not completed"));
		server.setPaid(true);
		// The UnionPay test hook answers success this time, and with the server set to paid the
		// order reaches PaySuccess.
		PayActivity.setResultForTest("success");
		click(pay, R.id.orderToPay_quickPay_lly_com_norvavel_ule_android_lib);
		runForResult(next());
		front(PaySuccess.class);
	}
}
