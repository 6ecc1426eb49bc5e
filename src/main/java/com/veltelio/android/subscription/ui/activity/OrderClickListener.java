/*
 * Tells the fill-order screen's views apart by identity. Submit starts SubmitOrderTask2 with the
 * screen's static requestParams only once an address is set. Both addressee rows open the address
 * book for a result under request 1. The other branches only toggle visibility or add a gift-card
 * number.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.Id;

/**
 * The fill-order screen's controls: the addressee rows open the address book to pick one
 * (picking submits the order), submit needs an addressee, the invoice box shows its title field,
 * the list rows show or hide the ordered presses, the gift-card rows add cards.
 */
public class OrderClickListener implements View.OnClickListener {
	private final FillOrderActivity screen;

	public OrderClickListener(FillOrderActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		FillOrderActivity s = screen;
		if (v == s.submitBtn) {
			// isAddressSet gates the submit; without an address the click does nothing here.
			if (s.isAddressSet()) {
				new SubmitOrderTask2(s, s.getApplicationContext(), FillOrderActivity.requestParams).execute();
			}
		} else if (v == s.addresseeLayout || v == s.addresseeDetailLayout) {
			s.startActivityForResult(new Intent(s, Addr_manage_activity.class), 1);
		} else if (v == s.invoiceCheckBox) {
			s.invoiceDetailLayout.setVisibility(s.invoiceCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		} else if (v == s.itemsShowLayout || v == s.itemsHideLayout) {
			// show is true for the show row: the list appears and the two rows swap, so only the
			// opposite action stays visible.
			boolean show = v == s.itemsShowLayout;
			s.findViewById(Id.fill_order_list_view).setVisibility(show ? View.VISIBLE : View.GONE);
			s.itemsShowLayout.setVisibility(show ? View.GONE : View.VISIBLE);
			s.itemsHideLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		} else if (v == s.giftcardLayout || v == s.giftcardAddBtn || v == s.giftcardAddLayout) {
			s.giftcardAddLayout.setVisibility(View.VISIBLE);
			s.giftcardAddBtn.setVisibility(View.GONE);
			s.giftcardHideBtn.setVisibility(View.VISIBLE);
		} else if (v == s.giftcardHideBtn) {
			s.giftcardAddLayout.setVisibility(View.GONE);
			s.giftcardAddBtn.setVisibility(View.VISIBLE);
			s.giftcardHideBtn.setVisibility(View.GONE);
		} else if (v == s.giftcardSubmitBtn) {
			String number = s.giftcardItemNo.getText().toString().trim();
			// Both fields must be filled; only the trimmed number is listed, and both inputs are
			// then cleared.
			if (number.length() == 0 || s.giftcardPwd.getText().length() == 0) {
				Toast.makeText(s, "请输入礼品卡号和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			FillOrderActivity.giftcardAdapter.items.add(number);
			FillOrderActivity.giftcardAdapter.notifyDataSetChanged();
			// setListViewHeight runs after each add, so the list's height follows its new row
			// count.
			FillOrderActivity.setListViewHeight(FillOrderActivity.giftcardList, FillOrderActivity.giftcardAdapter);
			s.giftcardItemNo.setText("");
			s.giftcardPwd.setText("");
		}
	}
}
