/*
 * Runs the two-step flow for setting a password, either at registration or for a forgotten
 * password, chosen by the "password_set_type" intent extra. The user first requests a verification
 * code by phone number; the number is remembered in phoneNumber and reused for resends and for the
 * final submit. The password page checks the code and both password fields locally, then sends a
 * register or reset request through its own client and callback. switchPage keeps one visible page
 * and one highlighted tab. Back asks for confirmation except on the completion page.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtemex.android.lib.inject.Injector;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.TextViewUtil;
import com.evtemex.android.lib.view.ViewUtil;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.dialog.ConfirmDialog;
import com.evtemex.tordarel.app.net.http.ResponseCallback;
import com.evtemex.tordarel.app.net.http.ServiceClient;
import com.evtemex.tordarel.app.net.http.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class PasswdSetUI extends BaseActivity{
	/**
	 * Expected to be "password_set_registe" or "password_set_forgot"; any other value, including
	 * null, matches no submit branch, so a valid form sends nothing.
	 */
	String setType;
	private String phoneNumber;
	View currentPage;
	private TextView currentTab;
	private ResponseCallback registerCallback = new RegisterCallback(this);
	private ResponseCallback forgotCallback = new ForgotCallback(this);

	/**
	 * Turns the previous tab green and hides the previous page before showing the new ones, so at
	 * most one page is visible and one tab is black; both fields stay null until the first call.
	 */
	void switchPage(int pageId, int tabId){
		if(null != currentTab){
            currentTab.setTextColor(this.getResources().getColor(R.color.color_green_1));
        }
        currentTab = (TextView)this.findViewById(tabId);
        currentTab.setTextColor(Color.BLACK);

        if(null != currentPage){
            currentPage.setVisibility(View.GONE);
        }
        currentPage = this.findViewById(pageId);
        currentPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Each send creates its own client, and the progress dialog's listener gets that same client.
	 */
	private void sendVerifyCode(String requestType, String phone){
        ServiceRequest request = RequestFactory.createVerifyCodeRequest(requestType, phone);
        ServiceClient client = new ServiceClient(this.context, "https://app.mailservice.example/ms/services");
        client.send(request, new SendCodeCallback(this));

        this.showProgressDialog(R.string.modules_commons_tip_uploading, tag, new SendCodeListener(this, client));
	}

	private void submitRegister(String phone, String code, String password){
		ServiceRequest request = RequestFactory.createRegisterRequest(phone, code, password);
        ServiceClient client = new ServiceClient(this.context, "https://app.mailservice.example/ms/services");
        client.send(request, registerCallback);

        this.showProgressDialog(R.string.modules_commons_tip_uploading, tag, new RegisterSubmitListener(this, client));
	}

	private void submitForgot(String phone, String code, String password){
		ServiceRequest request = RequestFactory.createResetPasswordRequest(phone, code, password);
        ServiceClient client = new ServiceClient(this.context, "https://app.mailservice.example/ms/services");
        client.send(request, forgotCallback);

        this.showProgressDialog(R.string.modules_commons_tip_uploading, tag, new ForgotSubmitListener(this, client));
	}



	/**
	 * When the extra is missing, no title, back button or page is set, and currentPage stays null.
	 */
	private void initFromIntent(){
		Intent intent = this.getIntent();
		setType = intent.getStringExtra("password_set_type");
		if(null != setType){

			if("password_set_registe".equals(setType)){
				TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.registe_setpassword_title);
			}else if("password_set_forgot".equals(setType)){
				TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.forgot_setpassword_title);
			}

			ViewUtil.show(this, R.id.modules_titlebar_button_left);

			this.initCompleteButton();
        }
	}


	/*初始化导航按钮*/
	private void initCompleteButton(){
		if("password_set_registe".equals(setType)){
			TextViewUtil.setText(this, R.id.modules_login_register_navigationbar_complete, R.string.registe_complete);
		}else if("password_set_forgot".equals(setType)){
			TextViewUtil.setText(this, R.id.modules_login_register_navigationbar_complete, R.string.forgot_complete);
		}
		// The flow always starts on the phone-verification page.
		this.switchPage(R.id.modules_login_register_tabcontent_verifyphone, R.id.modules_login_register_navigationbar_verifyphone);
	}

	/*点击完成导航到登录界面*/
	@OnClick(value = R.id.modules_login_register_navigationbar_complete)
	public void onClickComplete(View view){
		Intent intent = new Intent(this, LoginUI.class);
		// Reordering brings an existing login screen to the front instead of stacking a new one,
		// and finish then closes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
		//把注册，设置页面关掉.
		this.finish();
	}


	//获取短信验证码
	@OnClick(value = R.id.modules_login_register_reg_verifCode_send)
    public void onClickGetVerifyCode(View view){
		EditText phonenumberInput = (EditText)this.findViewById(R.id.modules_login_register_reg_input_phone);
		String phone = phonenumberInput.getText().toString();
		// An invalid number shows a toast and keeps the previous phoneNumber; a valid number is
		// stored even when the network check that follows fails.
		boolean isValidPhone = null != phone  && AppUtil.isPhoneNumber(phone);
	 	if(!isValidPhone){
	 		ToastUtil.show(this, R.string.login_login_error_acount);
	 	}else{
	 		phoneNumber = phone;
	 		if (!NetworkUtil.isAvailable(this)) {
	            ToastUtil.show(this, R.string.network_state_network_notfound);
	            return;
	        }else{

		 		//send
		 		this.sendVerifyCode(setType, phone);
	        }
	 	}
    }

	@OnClick(value = R.id.modules_login_register_reg_verifCode_resend)
    public void onClickReSendVerifyCode(View view){
		view.setVisibility(View.GONE);
		// Resends to the number stored by the last valid first request, not to what is in the
		// input now, and hides the resend view until it is shown again.
		this.sendVerifyCode(setType, phoneNumber);
    }

	//密码设置提交
	@OnClick(value = R.id.modules_login_register_reg_passwdsetting_submit)
    public void onClickPasswdSetSubmit(View view){
		EditText passwdSettingVerifyCode = (EditText)this.findViewById(R.id.modules_login_register_reg_passwdsetting_verifycode);
		EditText passwdSettingPasswd = (EditText)this.findViewById(R.id.modules_login_register_reg_passwdsetting_password);
		EditText passwdSettingPasswdAgain = (EditText)this.findViewById(R.id.modules_login_register_reg_passwdsetting_password_again);

		String verifyCode = passwdSettingVerifyCode.getText().toString();
		String passwd = passwdSettingPasswd.getText().toString();
		String passwdAgain = passwdSettingPasswdAgain.getText().toString();

		boolean validate = false;
		// Checks run in order and only the first failure is shown. Example: an empty code shows
		// the code hint; a 9-character code shows the code error; a 5-character or 17-character
		// password shows the length message; only 6 to 16 characters pass, and only then the match
		// and network checks run.
		if(TextUtils.isEmpty(verifyCode)){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_verifycode);
		}else if(8 < verifyCode.length()){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_verifycode_error);
		}else if(TextUtils.isEmpty(passwd)){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_password);
		}else if(6 > passwd.length() || 16 < passwd.length()){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_password_tooShort);
		}else if(TextUtils.isEmpty(passwdAgain)){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_password_again);
		}else if(!passwd.equals(passwdAgain)){
			ToastUtil.show(this, R.string.registeorforgot_input_hint_password_again_error);
		}else if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }else{
			validate = true;
		}

		//validate OK
		if(validate){
			if("password_set_registe".equals(setType)){
				// passwdAgain equals passwd at this point, so either value could be sent.
				this.submitRegister(phoneNumber, verifyCode, passwdAgain);
			}else if("password_set_forgot".equals(setType)){
				this.submitForgot(phoneNumber, verifyCode, passwdAgain);
			}
		}

    }

	//开始倒计时
	final void startCountdown(){
		String tipFormat = this.getString(R.string.registeorforgot_verifCode_resend_time_tip);
		ViewUtil.show(this, R.id.modules_login_register_reg_verifCode_resend_time_tip);
		// Passes a 30,000 ms total and a 1,000 ms step together with the tip format string.
		CountdownTimer countdown = new CountdownTimer(this, 30*1000L, 1000L, tipFormat);
		countdown.start();
	}

	private void handleBack(){
		// Relies on currentPage having been set by switchPage; the completion page closes
		// immediately, while any other page asks for confirmation first.
		if(R.id.modules_login_register_tabcontent_complete == currentPage.getId()){
			this.finish();
		}else{
			showCancelConfirm();
		}
	}

	private void showCancelConfirm(){
		int msgId = R.string.registeorforgot_cancel_confirm;

		String title = getString(R.string.modules_commons_tip);

        ConfirmDialog confirm = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", getString(msgId));
        confirm.f(bundle);
        confirm.setPositiveListener(new CancelConfirmListener(this));
        confirm.setNegativeListener(new CancelDismissListener(this));
        confirm.a(e(), "cancel_set_password");
	}

	@OnClick(value = R.id.modules_titlebar_button_left)
    public void onClickGoback(View view){
        //quit
		handleBack();
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		Injector.inject(this);
		this.initFromIntent();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed with a confirmation everywhere except the completion page, where the
        // default Back handling runs.
        if(KeyEvent.KEYCODE_BACK == keyCode && R.id.modules_login_register_tabcontent_complete != currentPage.getId()){
        	this.showCancelConfirm();
            result = true;
        }else{
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
