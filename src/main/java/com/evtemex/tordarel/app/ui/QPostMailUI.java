/*
 * Mail-tracking query screen: the user picks one of three mail classes, types or scans a mail
 * number, and the pair is handed to QPostMailResultUI. The selected class lives in the mailType
 * field. The three class buttons set it, and the query button and a successful scan read it.
 * Results come back through onActivityResult under request code 101 for the capture screen and 102
 * for the history screen. A launching intent that already carries a valid type and number goes
 * straight to the result screen.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.android.capture.CaptureActivity;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.EditTextHelper;
import com.evtemex.android.lib.view.TextViewHelper;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class QPostMailUI extends BaseActivity {
	/**
	 * Class chosen by the three tab buttons. It starts as "1", which matches the left button, and
	 * only those buttons change it.
	 */
	private String mailType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.postmail);
		ViewInjector.inject(this);

		initFromIntent();
	}

	private void initFromIntent() {
		TextViewHelper.setText(this, R.id.modules_titlebar_title, R.string.postmail_query_title);
		TextViewHelper.setText(this, R.id.modules_titlebar_button_right, R.string.postmail_query_menu_history);
		ViewHelper.show(this, R.id.modules_titlebar_button_right);
		ViewHelper.show(this, R.id.modules_titlebar_button_left);

		Intent intent = this.getIntent();
		// This local shadows the field, so the incoming type is checked and forwarded without
		// changing the class selected on the tabs.
		String mailType = intent.getStringExtra("MailType");
		String mailNumber = intent.getStringExtra("MailNumber");
		// The result screen opens only for a non-empty number and a type of exactly "1", "2" or
		// "3". For example, MailType "4" or a missing MailNumber leaves the user on this form.
		if (!TextUtils.isEmpty(mailNumber) && (TextUtils.equals("1", mailType) || TextUtils.equals("2", mailType) || TextUtils.equals("3", mailType)) ) {
			startResultActivity(mailType, mailNumber);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {// 扫描二维码后回传参数
			if (resultCode == 200) {// 扫描二维码时成功
				// Request code 101 matches the scan button's startActivityForResult call, and any
				// result code other than 200 is ignored without a message.
				String codeType = data.getStringExtra("type");
				String codeFormat = data.getStringExtra("format");
				long createTime = data.getLongExtra("time", 0);
				String metaValue = data.getStringExtra("meta");
				String rQCodeContent = data.getStringExtra("content");
				// The scan details are only logged; only the content value is used below.
				AppLog.e(TAG, "格式:" + codeFormat);
				AppLog.e(TAG, "类型:" + codeType);
				AppLog.e(TAG, "时间:" + createTime);
				AppLog.e(TAG, "元数据:" + metaValue);
				AppLog.e(TAG, "内容:" + rQCodeContent);
				// The scanned text is written into the field before the empty check, so an empty
				// scan also clears a number the user had typed.
				EditTextHelper.setInputText(this, R.id.postmail_query_arg_mailnum, rQCodeContent);
				
				if (TextUtils.isEmpty(rQCodeContent)) {
					ToastUtil.show(QPostMailUI.this, R.string.postmail_query_rcode_scan_failed);
					return;
				}
				
				// The scanned number goes out with the class currently selected on the tabs.
				startResultActivity(mailType, rQCodeContent);
			}
		} else if (102 == requestCode && 200 == resultCode) {
			// For a history pick, the network is checked before the extras are read. With no
			// network a toast is shown and nothing is opened.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.show(this, R.string.network_state_network_notfound);
				return;
			}
			String mailNumber = data.getStringExtra("mailnumber");
			// The history entry's type is used for this query only and does not change the
			// selected class.
			String historyMailType = data.getStringExtra("mailType");

			startResultActivity(historyMailType, mailNumber);
		}

		// This is reached only when no branch returned early; the empty-scan and no-network
		// returns skip the super call.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared exit to the result screen. The extras keys "mailnumber" and "mailType" are the same
	 * ones the history result is read with under code 102.
	 */
	private void startResultActivity(String mailType, String mailNumber) {
		Intent intent = new Intent(this, QPostMailResultUI.class);
		intent.putExtra("mailnumber", mailNumber);
		intent.putExtra("mailType", mailType);
		startActivity(intent);
	}

	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}

	@OnClick(R.id.postmail_query_arg_scanbtn)
	public void onClickRCodeImg(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);
		// The scan result arrives in onActivityResult under 101.
		startActivityForResult(intent, 101);
	}

	@OnClick(R.id.modules_titlebar_button_right)
	public void onClickHistory(View view) {
		Intent intent = new Intent(this, QPostMailHistoryUI.class);
		// The picked entry's number and type come back in onActivityResult under 102.
		this.startActivityForResult(intent, 102);
	}

	@OnClick(R.id.postmail_query_class_button_left)
	public void onClickLeftButton(View view) {
		// Each class button repaints all three segments: its own gets the select drawable and
		// white text, the other two get unselect drawables and black text. The middle and right
		// handlers follow the same pattern.
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_left, R.drawable.bg_lb_select);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_left, getResources().getColor(android.R.color.white));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_middle, R.drawable.bg_mb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_middle, getResources().getColor(android.R.color.black));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_right, R.drawable.bg_rb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_right, getResources().getColor(android.R.color.black));

		mailType = "1";
		// Clearing the number field means a number typed under one class is not carried into the
		// next.
		EditTextHelper.setInputText(this, R.id.postmail_query_arg_mailnum, null);
	}

	@OnClick(R.id.postmail_query_class_button_middle)
	public void onClickMidlleButton(View view) {
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_left, R.drawable.bg_lb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_left, getResources().getColor(android.R.color.black));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_middle, R.drawable.bg_mb_select);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_middle, getResources().getColor(android.R.color.white));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_right, R.drawable.bg_rb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_right, getResources().getColor(android.R.color.black));

		mailType = "2";
		EditTextHelper.setInputText(this, R.id.postmail_query_arg_mailnum, null);
	}

	@OnClick(R.id.postmail_query_class_button_right)
	public void onClickRightButton(View view) {
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_left, R.drawable.bg_lb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_left, getResources().getColor(android.R.color.black));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_middle, R.drawable.bg_mb_unselect);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_middle, getResources().getColor(android.R.color.black));
		ViewHelper.setBackground(this, R.id.postmail_query_class_button_right, R.drawable.bg_rb_select);
		TextViewHelper.setTextColor(this, R.id.postmail_query_class_button_right, getResources().getColor(android.R.color.white));

		mailType = "3";
		EditTextHelper.setInputText(this, R.id.postmail_query_arg_mailnum, null);
	}

	@OnClick(R.id.modules_mailquery_queryButton)
	public void onClickQueryButton(View view) {
		String mailNumber = EditTextHelper.getInputText(this, R.id.postmail_query_arg_mailnum).toString();

		// The checks run in order: an empty number shows the input hint, then a missing network
		// shows the no-network toast, and only then is the query started with the selected class.
		if (TextUtils.isEmpty(mailNumber)) {
			ToastUtil.show(this, R.string.postmail_query_input_hint_mailnumber);
		} else {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.show(this, R.string.network_state_network_notfound);
			} else {
				startResultActivity(mailType, mailNumber);
			}
		}
	}
}
