/*
 * A page hosted in a WGTContainer that binds a bank card and pays for an order. getData inflates
 * the layout, stores the order and wires the three buttons to one click listener. The get-code
 * button checks the four card fields, then requests a code for the order; on success it shows the
 * message and stores the amount and serial number. The bind-and-pay button also checks the code
 * field and sends those stored values with the card details; on success it sends events to two
 * other pages and adds PaySuccess. getData must run before any click, and get-code should succeed
 * before paying, otherwise mAmount and serialNoReq are still empty strings.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBindBankCodeService;
import com.norvavel.ule.api.service.ShoppingBindPayCodeNewService;
import com.norvavel.ule.api.service.ShoppingPostBindPayNewService;
import com.norvavel.ule.api.service.android.AsyncShoppingBindPayCodeNewService;
import com.norvavel.ule.api.service.android.AsyncShoppingPostBindPayNewService;
import com.norvavel.ule.common.domain.BindPayCodeViewNewModle;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

/**
 * 绑定邮政银行卡并支付页面
 * 
 */
@HeadFootVisibility(foot = 2, head = 1)
@Lifestyle(trace = 0, refresh = 2, life = 0)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
@Sent2Back(methodName = "Sent2Back")
public class BindPostBankCard extends RelativeLayout implements IHeaderHandler {
	
	public static final String DES = "BindPostBankCard";

	/**
	 * 邮政卡支付方式
	 */
	public static String[] payType = new String[] { "1", "2", "3", "4", "86",
			"88" };

	/**
	 * 证件类型
	 */
	public static String[] signType = new String[] { "1", "2" };

	/**
	 * 邮政卡卡号
	 */
	private String post_card_no;

	/**
	 * 邮政卡用户姓名
	 */
	private String post_user_name;

	/**
	 * 邮政卡证件号
	 */
	private String post_cert_no;

	/**
	 * 邮政卡手机号
	 */
	private String post_phone_no;

	/**
	 * 邮政卡效验码
	 */
	private String post_validate_no;

	/**
	 * Input and button views are filled by initBind and stay null until getData runs.
	 */
	private EditText post_pay_bind_card_no;

	private EditText post_pay_bind_user_name;

	private EditText post_pay_bind_cert_no;

	private EditText post_pay_bind_phone_no;

	private EditText post_pay_bind_validate_no;

	private Button post_pay_bind_get_code;

	private Button post_pay_bind_and_pay;

	private Button back;

	private CombinOrderInfo mOrderData;

	/**
	 * One listener serves every button and tells them apart by view id.
	 */
	private OnClickListener post_pay_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.post_pay_getcheck_com_norvavel_ule_android_lib) {

				// 点击获取验证码按钮
				if (checkOfBindPostCard()) {
					// The code request reads the post_* values that the check just refreshed from
					// the inputs.
					setgetCodeForBindBankCardService();
				}
			} else if (v.getId() == R.id.post_pay_button_com_norvavel_ule_android_lib) {

				// 绑卡并支付
				if (checkOfBindPostCard() && checkVaOfBindPostCard()) {
					// checkVaOfBindPostCard runs the field check again before looking at the code,
					// and each check shows a toast only for the first empty field.
					setbindAndPayByBankCardService();
				}

			} else if (v.getId() == R.id.back_com_norvavel_ule_android_lib) {

				// The page expects its parent to be the WGTContainer that navigates back.
				WGTContainer parent =(WGTContainer)getParent();
				if(parent != null)parent.Back();
			}

		}
	};

	/**
	 * Constructor context, used for toasts, the loading indicator and string lookups.
	 */
	Context context = null;

	/**
	 * 交易金额
	 */
	String mAmount = "";
	/**
	 * 交易流水号
	 */
	String serialNoReq = "";

	/**
	 * The constructors build no views; content appears only after getData.
	 */
	public BindPostBankCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BindPostBankCard(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {

	}

	/**
	 * 检测绑定邮政卡号的验证码
	 */
	final boolean checkVaOfBindPostCard() {
		// Re-running the card-field check refreshes the post_* values before the code is read; an
		// empty code gives its own toast and returns false.
		boolean b = checkOfBindPostCard();
		if (b) {
			post_validate_no = post_pay_bind_validate_no.getText().toString()
					.trim();
			if (post_validate_no.equals("")) {
				sdkcontext.openToast(context, "效验码不能为空");
				return false;

			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测绑定邮政卡号的信息
	 */
	public boolean checkOfBindPostCard() {
		// Each step runs only if the previous field was non-empty, so at most one toast appears,
		// for the first empty field in the order card, name, certificate, phone. Each passing step
		// also saves the trimmed value into the matching post_* field used by the service
		// requests.
		boolean b = false;
		post_card_no = post_pay_bind_card_no.getText().toString().trim();
		if (post_card_no.equals("")) {
			sdkcontext.openToast(context, "银行卡号不能为空");
		} else {
			b = true;
		}

		if (b) {
			b = false;
			post_user_name = post_pay_bind_user_name.getText().toString()
					.trim();
			if (post_user_name.equals("")) {
				sdkcontext.openToast(context, "开户人姓名不能为空");
			} else {
				b = true;
			}
		}

		if (b) {
			b = false;
			post_cert_no = post_pay_bind_cert_no.getText().toString().trim();
			if (post_cert_no.equals("")) {
				sdkcontext.openToast(context, "身份证号不能为空");
			} else {
				b = true;
			}
		}

		if (b) {
			b = false;
			post_phone_no = post_pay_bind_phone_no.getText().toString().trim();
			if (post_phone_no.equals("")) {
				sdkcontext.openToast(context, "手机号不能为空");
			} else {
				b = true;
			}
		}
		return b;

	}

	public void getData(CombinOrderInfo orderData) {
		// Clearing the old content keeps repeated getData calls from stacking copies of the
		// layout.
		removeAllViews();
		this.inflate(context,
				R.layout.v20post_pays_bind_com_norvavel_ule_android_lib, this);
		this.mOrderData = orderData;

		// 绑定邮政卡
		initBind();
	}

	/**
	 * 绑定邮政卡的方法
	 */
	public void initBind() {
		post_pay_bind_card_no = (EditText) findViewById(R.id.post_pay_cardno_com_norvavel_ule_android_lib);
		post_pay_bind_user_name = (EditText) findViewById(R.id.post_pay_name_com_norvavel_ule_android_lib);
		post_pay_bind_cert_no = (EditText) findViewById(R.id.post_pay_code_com_norvavel_ule_android_lib);
		post_pay_bind_phone_no = (EditText) findViewById(R.id.post_pay_phone_com_norvavel_ule_android_lib);
		post_pay_bind_validate_no = (EditText) findViewById(R.id.post_check_code_com_norvavel_ule_android_lib);
		post_pay_bind_get_code = (Button) findViewById(R.id.post_pay_getcheck_com_norvavel_ule_android_lib);
		post_pay_bind_and_pay = (Button) findViewById(R.id.post_pay_button_com_norvavel_ule_android_lib);
		back = (Button) findViewById(R.id.back_com_norvavel_ule_android_lib);
		post_pay_bind_get_code.setOnClickListener(post_pay_listener);
		post_pay_bind_and_pay.setOnClickListener(post_pay_listener);
		back.setOnClickListener(post_pay_listener);
	}

	/**
	 * 获取验证码成功后提示返回信息
	 * 
	 * @param result
	 */
	final void getCodeForBindBankCardServiceSuccess(ResultViewModle result) {
		Toast.makeText(getContext(), String.valueOf(result.returnMessage), 1000).show();
	}

	/**
	 * 失败提示框
	 * 
	 * @param result
	 */
	final void setFailureDialog(ResultViewModle result) {
		// Everything from the first '[' onward is dropped; for example "Card invalid[E12]" becomes
		// "Card invalid", and a message without '[' is kept whole.
		String msg = result.returnMessage;
		int index = msg.indexOf("[");
		if (index < 0) {
			msg = msg.substring(0, msg.length());
		} else {
			msg = msg.substring(0, msg.indexOf("["));
		}
		sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), msg, null);
	}

	final void setbindAndPayByBankCardService() {

		// Card holder values come from the last successful field check; the certificate number is
		// uppercased, so a trailing "x" is sent as "X".
		ShoppingBindBankCodeService.BindBanckCardInfo bindCardInfo = new ShoppingBindBankCodeService.BindBanckCardInfo(
				sdkcontext.user.userID, post_user_name, post_phone_no, "1",
				post_cert_no.toUpperCase(), post_card_no, false, "", "");

		// The amount and serial number come from the earlier get-code response, while the code is
		// read directly from its input.
		AsyncShoppingPostBindPayNewService async = new AsyncShoppingPostBindPayNewService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"BindPostBankCard&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				bindCardInfo.userID, mAmount,
				post_pay_bind_validate_no.getText().toString().trim(),
				serialNoReq, bindCardInfo.userName, bindCardInfo.cardNo,
				bindCardInfo.userMobile, bindCardInfo.certNo);
		async
				.setPostBindPayNewServiceLinstener(new ShoppingPostBindPayNewService.PostBindPayNewServiceLinstener() {
					@Override
					public void Start(httptaskresult internetdata) {
						sdkcontext.startLoading(context);
					}

					@Override
					public void Success(httptaskresult internetdata,
							ResultViewModle outData) {
						sdkcontext.endLoading();
						// A returnCode of 0 counts as success; any other code shows the failure
						// dialog, and a null result only ends the loading indicator.
						if (outData != null && outData.returnCode == 0) {
							WGTContainer con = (WGTContainer) getParent();
							if (con != null) {
								con.dispatchUleEvent(new UleEventWGT(
										3073, OrderToPay.class.getName()));
								con.dispatchUleEvent(new UleEventWGT(
										3073, PayByPostBankCard.class.getName()));
								// After notifying the order and card payment pages, the container
								// opens the success page.
								con.Add(PaySuccess.class);
							}
						} else if (outData != null) {
							setFailureDialog(outData);
						}
					}

					@Override
					public void Failure(httptaskresult internetdata) {
						// A transport failure only hides the loading indicator and shows no
						// message.
						sdkcontext.endLoading();
					}
				});
		// Exceptions thrown while starting the request are printed and swallowed.
		try {
			async.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码业务
	 */
	final void setgetCodeForBindBankCardService() {

		final ShoppingBindBankCodeService.BindBanckCardInfo bindCardInfo = new ShoppingBindBankCodeService.BindBanckCardInfo(
				sdkcontext.user.userID, post_user_name, post_phone_no, "1",
				post_cert_no.toString().toUpperCase(), post_card_no, false, "",
				"");

		// The code request is tied to the stored order's combined ID, so getData must have
		// supplied an order first.
		AsyncShoppingBindPayCodeNewService async = new AsyncShoppingBindPayCodeNewService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"BindPostBankCard&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				bindCardInfo.userID, mOrderData.combinOrderId,
				bindCardInfo.userName, bindCardInfo.cardNo,
				bindCardInfo.userMobile, bindCardInfo.certNo,
				sdkcontext.config.CHANNEL);
		async
				.setBindPayCodeNewServiceLinstener(new ShoppingBindPayCodeNewService.BindPayCodeNewServiceLinstener() {
					@Override
					public void Start(httptaskresult internetdata) {
						sdkcontext.startLoading(context);
					}

					@Override
					public void Success(httptaskresult internetdata,
							BindPayCodeViewNewModle outData) {
						sdkcontext.endLoading();
						if (outData != null && outData.returnCode == 0) {
							getCodeForBindBankCardServiceSuccess(outData);
							// Saved for the bind-and-pay request that follows.
							mAmount = outData.amount;
							serialNoReq = outData.serialNoReq;
						} else if (outData != null) {
							setFailureDialog(outData);
						}
					}

					@Override
					public void Failure(httptaskresult internetdata) {
						sdkcontext.endLoading();
					}
				});
		try {
			async.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HeaderData HeaderData() {
		// The header only sets the page title.
		HeaderData dt =new HeaderData();
		dt.title = context.getString(R.string.post_bank_card_pay_com_norvavel_ule_android_lib);
		return dt;
	}
	
	
	private void hideSoftKeyword(){
		 InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		 // The cast requires the view's context to be an Activity.
		 Activity mWGTContainer =(Activity) getContext(); 
		 View v =mWGTContainer.getCurrentFocus();
		 if(imm !=null && v !=null){
			 // The keyboard is hidden for whichever view holds focus, and then this page's focus
			 // is cleared.
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 }
		 this.clearFocus();
	}
	
	/**
	 * Its name matches the method name in the Sent2Back annotation; it hides the keyboard.
	 */
	public void Sent2Back(){
		hideSoftKeyword();
	}

	public void releaseResource() {
		
	}
	
	public void UleEventEntry(WGTContainer parent, UleEvent event){
		// Two event codes both call releaseResource; every other event is ignored.
		switch (event.Event) {
		case 3585:
			releaseResource();
			break;
		case 3587:
			releaseResource();
			break;
		default:
			break;
		}
	}

}
