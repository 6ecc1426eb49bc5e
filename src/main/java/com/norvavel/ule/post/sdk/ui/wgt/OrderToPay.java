/*
 * Shows one combined unpaid order (total, prepaid and due amounts, sub-order ids and the payment
 * methods the server allows) and starts the payment flow the user picks. setData must run first:
 * it stores mOrderData and orderNumber, builds mPayType from supportBuyType, toggles the method
 * rows and may fetch the card balance. A single shared click listener routes taps. A tap either
 * pushes another widget onto the parent WGTContainer, starts an activity with a union-pay tn, or
 * first asks the server whether a payment password exists. Each request brackets its work with
 * sdkcontext.startLoading/endLoading. Container events delivered to UleEventEntry continue a flow,
 * such as verifying a union-pay result.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBindUleCard2PayService;
import com.norvavel.ule.api.service.ShoppingGetBankCardsService;
import com.norvavel.ule.api.service.ShoppingGetUinonPayTnService;
import com.norvavel.ule.api.service.ShoppingPayPwdExistService;
import com.norvavel.ule.api.service.ShoppingSendUnionPayXmlService;
import com.norvavel.ule.api.service.ShoppingUerBalanceInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingBindUleCard2PayService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetBankCardsService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetUinonPayTnService;
import com.norvavel.ule.api.service.android.AsyncShoppingPayPwdExistService;
import com.norvavel.ule.api.service.android.AsyncShoppingSendUnionPayXmlService;
import com.norvavel.ule.api.service.android.AsyncShoppingUerBalanceInfoService;
import com.norvavel.ule.common.domain.BindUleCardResult;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.PostCardsModle;
import com.norvavel.ule.common.domain.ResultHaspwdModle;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.UnionPayTnViewModle;
import com.norvavel.ule.common.domain.UserBalanceInfo;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.DummyActivityForResultActy;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.component.UleScrollView;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 待付款\订单列表类. DES
 */
@Lifestyle(life = 1,refresh=2, trace = 4)
@Sent2Back(methodName = "Sent2Back")
@Bring2front(methodName = "Bring2front")
@UleEventEntry(methodName = "UleEventEntry")
@HeadFootVisibility(head = 0, foot = 2)
@authenticate(aut = true,save = false)
public class OrderToPay extends RelativeLayout implements IHeaderHandler{	
	public static final String DES = "OrderToPay";
	
	Context mContext;
	CombinOrderInfo mOrderData;
	
	/**
	 * Rotation time of the arrow in milliseconds, as taken by Animation.setDuration.
	 */
	private final int ANIMATIME = 500;     //小箭头动画时间
	
	LinearLayout mPostPayLLy;             //邮局付款
	LinearLayout mUleCardPayLLy;          //U乐卡
	LinearLayout mQuickPayLLy;            //快捷支付
	LinearLayout mOffLinePayLLy;
	
	private TextView mUleCardPayTV;      //U乐卡标题
	private View mUleCardPayv;            //u乐卡上面的分割线
	private TextView mPostPayTV;
	private View mPostPayv; 
	
	private TextView mQuickPayTV;
	private View mQuickPayv;
	private TextView mOffLineTV;

	ImageView mBottomArrayIMG;             //底部的一个方块
	LinearLayout mOrderListLLy;           //订单列表容器
	Button mBindUleCard2PayBTN;           //绑定U乐卡付款按钮
	TextView mUserBalanceInfoTV;          //用户U乐卡余额
	private TextView mPriceAmountTV;      //订单金额
	private TextView mHasPaidPriceTV;      //已付金额
	private TextView mShould2PayPriceTV;  //应付金额
	EditText mBindUleCardET;               //输入支付密码
	View mUleCardBalanceV;               //uLE卡余额上面的
	LinearLayout mUleCardBalanceLLY;    //uLE卡余额整个部分
	private TextView mOrderCancelTip;    //检测订单是否需要取消
	/**
	 * Prefix and suffix wrapped around the sub-order count in loadOrderNumbers; only the count
	 * between them is colored.
	 */
	private String mNumbersPixStr;       //订单数量前缀
	private String mNumbersSfxStr;      //订单数量后缀
	private TextView mOrderNumbersTipTV;     //订单数量描述
	/**
	 * Last tn returned by the union-pay request; kept so that event 4098 can send it to
	 * checkUnionPayResultService.
	 */
	String unionPayTn; 
	WGTContainer mContainer;
	
	private String orderCancelTip;
	String RMBStr;
	/**
	 * Set from combinOrderId in setData and sent by both the card-password payment and the
	 * union-pay tn request.
	 */
	private String orderNumber;
	/**
	 * Number of sub-orders, later sent with event 4611 in UleEventEntry.
	 */
	private int orderNumbers;
	
	/**
	 * Compared with sdkcontext.POSTUID in onAttachedToWindow to detect that the user changed.
	 */
	private String saveUID = "";//存放uid
	/**
	 * Becomes true only after a ULE_CARD check finds a password, so clicks and focus on the
	 * password field stop querying. It is reset on a failed check or a uid change.
	 */
	boolean isHasPayPwdb = false;           //是否已经检测过了支付密码，检测过了就不去重复了
	/**
	 * Kept up to date by the scroll view listener; while true, focus gained by the password field
	 * does not start the password check.
	 */
	boolean isScrolling = false;          //是否在scroll中
	
	/**
	 * Pay-type key to row label, rebuilt on every setData; the keys decide which method rows are
	 * visible.
	 */
	private Map<String, String> mPayType;                            //付款方式
	
	private UleScrollView mUleScrollView;
	
	public OrderToPay(Context context) {
		super(context);
		initView();
	}
	
	public OrderToPay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	final void bindUleCard2Pay(){                            //用U乐卡支付密码付款
		// Sends orderNumber with the trimmed password text. On returnCode 0, operateType PAY opens
		// the success widget, PRE_PAY opens the failure widget with the result, and any other type
		// does nothing. A non-zero code shows returnMessage as a toast; a null result shows
		// nothing.
		AsyncShoppingBindUleCard2PayService service = new AsyncShoppingBindUleCard2PayService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paidorderlist&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),orderNumber,mBindUleCardET.getText().toString().trim());
		service.setOnBindUleCardResultServiceLinstener(new ShoppingBindUleCard2PayService.BindUleCardResultServiceLinstener() {
			
			@Override
			public void Success(httptaskresult task, BindUleCardResult result) {
				sdkcontext.endLoading();
				if(result!=null&&result.returnCode==0){
						if(result.operateType.equalsIgnoreCase("PAY")){         //付款成功
							send2PaySuccessLayout();
						}else if(result.operateType.equalsIgnoreCase("PRE_PAY")){        //只付了一部分
							send2PayFailureLayout(result);
						}
				}else{
					if(result!=null)
						sdkcontext.openToast(mContext, result.returnMessage);
				}
			}
			
			@Override
			public void Start(httptaskresult task) {
				sdkcontext.startLoading(mContext);						
			}
			
			@Override
			public void Failure(httptaskresult task) {
				sdkcontext.endLoading();
			}
		});
		// An exception while starting the request is only printed; no dialog is shown.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	final void checkHasBindPostCard(){                    //检测是否绑定了邮局银行卡，根据结果进入不同的界面
		// Any non-empty card list goes straight to paying by that card. A null result, a non-zero
		// code or an empty list all lead to the bind-and-pay screen. A transport failure shows the
		// no-network dialog instead.
		AsyncShoppingGetBankCardsService service = new AsyncShoppingGetBankCardsService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "ordertopay&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),sdkcontext.user.userID);
		service.setGetBankCardsServiceLinstener(new ShoppingGetBankCardsService.GetBankCardsServiceLinstener() {
			
			@Override
			public void Success(httptaskresult task, PostCardsModle result) {
				sdkcontext.endLoading();
				if(result!=null&&result.returnCode==0&&result.cardsInfo!=null&&result.cardsInfo.size()>0){         //已有绑定的卡，直接去付款
					goPayByPostCard(result);
				}else{
					goBindAndPayPostCard();
				}
			}
			
			@Override
			public void Start(httptaskresult task) {
				sdkcontext.startLoading(getContext());			
			}
			
			@Override
			public void Failure(httptaskresult task) {
				sdkcontext.endLoading();
				sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), getContext().getString(R.string.no_net_com_norvavel_ule_android_lib), null);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkUnionPayResultService(String cbiOld,String cbiNew){                      //检测银联支付结果，检测是否真的由结束的订单的存在
		// Called from event 4098 with an empty cbiOld and the stored tn as cbiNew. Success pushes
		// the success widget; otherwise a tip dialog shows the server message or the no-network
		// text.
		AsyncShoppingSendUnionPayXmlService service = new AsyncShoppingSendUnionPayXmlService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "ordertopay&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),sdkcontext.user.userID,cbiOld, cbiNew);
		service.setSendUnionPayXmlServiceLinstener(new ShoppingSendUnionPayXmlService.SendUnionPayXmlServiceLinstener() {
			
			@Override
			public void Success(httptaskresult task, ResultViewModle result) {
				sdkcontext.endLoading();  
				if(result!=null&&result.returnCode==0){
					send2PaySuccessLayout();
				}else if(result!=null){
					sdkcontext.openOptionsDialogTip(mContext, getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), result.returnMessage);
				}else{
					sdkcontext.openOptionsDialogTip(mContext, getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), mContext.getResources().getString(R.string.no_net_com_norvavel_ule_android_lib));
				}
			}
			
			@Override
			public void Start(httptaskresult task) {
				sdkcontext.startLoading(getContext());				
			}
			
			@Override
			public void Failure(httptaskresult task) {
				sdkcontext.endLoading();
				sdkcontext.openOptionsDialogTip(mContext, getContext().getString(R.string.prompting_com_norvavel_ule_android_lib),  mContext.getResources().getString(R.string.no_net_com_norvavel_ule_android_lib));
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
	
	/**
	 * Empty body; it is called once a ULE_CARD check confirms a password exists.
	 */
	final void forceKeyboardOpen(){   //支付密码已存在之后调用，目前不做处理
	}

	private void getUleCardBalanceInfo(){                         //获取U乐卡余额信息
		// Runs without a loading indicator, and failures are silent. The balance row then stays
		// hidden, as setData left it.
		AsyncShoppingUerBalanceInfoService service = new AsyncShoppingUerBalanceInfoService(sdkcontext.config.SERVER_ULE,sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,"paidorderlist&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson());				
		service.setOnUserBalanceInfoServiceLinstener(new ShoppingUerBalanceInfoService.UserBalanceInfoServiceLinstener() {
			
			@Override
			public void Success(httptaskresult task, UserBalanceInfo result) {
				if(result!=null&&result.returnCode==0){
					if(!result.uleCardBalance.equals("")){            //如果余额为空，那么不显示卡余额部分。
						// Hidden when String2Double.sub(balance, prePay) is zero or below.
						// Otherwise the row shows the full balance, not that difference.
						if(String2Double.sub(result.uleCardBalance, mOrderData.prePay)<=0){               //Ule卡余额不大于已付金额，那么不显示卡余额部分。
							mUleCardBalanceLLY.setVisibility(View.GONE);
							mUleCardBalanceV.setVisibility(View.GONE);
						}else{
							mUleCardBalanceLLY.setVisibility(View.VISIBLE);
							mUleCardBalanceV.setVisibility(View.VISIBLE);
							mUserBalanceInfoTV.setText(RMBStr+StringHelper.priceformat.format(new Double(result.uleCardBalance)));
						}
					}else{
						mUleCardBalanceLLY.setVisibility(View.GONE);
						mUleCardBalanceV.setVisibility(View.GONE);
					}
				}			
			}
			
			@Override
			public void Start(httptaskresult task) {
			
			}
			
			@Override
			public void Failure(httptaskresult task) {
				
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	final  void goBindAndPayPostCard(){         //进入绑定并且付款页面	
		// The parent is cast to WGTContainer, so this works only while the widget sits in a
		// container. A null parent does nothing.
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			BindPostBankCard wgt = (BindPostBankCard)contanier.Add(BindPostBankCard.class);
			if(null != wgt)
				wgt.getData(mOrderData);
		}
	}
	
	final void goPayByPostCard(PostCardsModle result){         //进入邮局银行卡付款页面		
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			PayByPostBankCard wgt = (PayByPostBankCard)contanier.Add(PayByPostBankCard.class);
			wgt.getData((PostCardsModle)result, mOrderData);
		}
	}
	final void goUnionPayByTn(String unionPayTn){         //用户去银联付款页面
		// Starts DummyActivityForResultActy with request code 201 under request_code_key and the
		// tn under tn_number.
		Intent intent = new Intent(getContext(),DummyActivityForResultActy.class);
		intent.putExtra("request_code_key", 201);
		intent.putExtra("tn_number",unionPayTn);
		getContext().startActivity(intent);
	}


	final void hideSoftKeyword(){                //隐藏软件盘接口
		// Hides the keyboard from whichever view holds focus in the activity, then drops this
		// widget's focus. The context must be an Activity for the cast to succeed.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		View focusGot = ((Activity)getContext()).getCurrentFocus();
		if(null!=imm&&null!=focusGot)
		    imm.hideSoftInputFromWindow(focusGot.getWindowToken(),0);   
		this.clearFocus();
	}
	/**
	 * Inflates the layout into this view, then looks up every child. setHandler has to come last
	 * because it attaches listeners to the views found here.
	 */
	private void initView(){
		mContext = getContext();
		inflate(mContext, R.layout.ordertopay_layout_com_norvavel_ule_android_lib, this);
		mUleScrollView = (UleScrollView)findViewById(R.id.orderToPay_scrollView_com_norvavel_ule_android_lib);
		mOrderCancelTip = (TextView)findViewById(R.id.orderToPay_orderTip_TV_com_norvavel_ule_android_lib);
		mBottomArrayIMG = (ImageView)findViewById(R.id.orderToPay_buttonArray_img_com_norvavel_ule_android_lib); 
		mOrderNumbersTipTV = (TextView)findViewById(R.id.orderToPay_numbersTip_TV_com_norvavel_ule_android_lib);
		mOrderListLLy = (LinearLayout)findViewById(R.id.orderToPay_orderList_LLy_com_norvavel_ule_android_lib);
		
		
		mBindUleCard2PayBTN = (Button)findViewById(R.id.orderToPay_BindUleCard_btn_com_norvavel_ule_android_lib);
		mUserBalanceInfoTV = (TextView)findViewById(R.id.orderToPay_UserBalanceInfo_tv_com_norvavel_ule_android_lib);
		mPriceAmountTV = (TextView)findViewById(R.id.ordertopay_AmountPrice_tv_com_norvavel_ule_android_lib);
		mHasPaidPriceTV = (TextView)findViewById(R.id.orderToPay_hasPaidPrice_TV_com_norvavel_ule_android_lib);
		mShould2PayPriceTV = (TextView)findViewById(R.id.orderToPay_should2PayPrice_TV_com_norvavel_ule_android_lib);
		mUleCardBalanceLLY = (LinearLayout)findViewById(R.id.orderToPay_UleCardPay_lly_com_norvavel_ule_android_lib);
		mBindUleCardET = (EditText)findViewById(R.id.orderToPay_BindUleCard_et_com_norvavel_ule_android_lib);
		mUleCardBalanceV = findViewById(R.id.orderToPay_UleCardPay_v_com_norvavel_ule_android_lib);
		
		
		orderCancelTip = mContext.getResources().getString(R.string.orderToPay_orderCancelTip_com_norvavel_ule_android_lib);
		mNumbersPixStr = mContext.getResources().getString(R.string.orderToPay_numbers_prxTip_com_norvavel_ule_android_lib);
		mNumbersSfxStr = mContext.getResources().getString(R.string.orderToPay_numbers_sfxTip_com_norvavel_ule_android_lib);
		RMBStr = mContext.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		
			
		mPostPayLLy = (LinearLayout)findViewById(R.id.orderToPay_payByPost_lly_com_norvavel_ule_android_lib);         //邮局付款
		mPostPayTV = (TextView)findViewById(R.id.orderToPay_payByPost_tv_com_norvavel_ule_android_lib);               //邮局付款
		mPostPayv = findViewById(R.id.orderToPay_paybyPost_v_com_norvavel_ule_android_lib);
		
		mUleCardPayLLy = (LinearLayout)findViewById(R.id.orderToPay_uleCard_lly_com_norvavel_ule_android_lib);   //U乐卡付款
		mUleCardPayTV = (TextView)findViewById(R.id.orderToPay_uleCard_tv_com_norvavel_ule_android_lib);        //U乐卡付款
		mUleCardPayv = findViewById(R.id.orderToPay_uleCard_v_com_norvavel_ule_android_lib);                   //U乐卡付款
		
		mQuickPayLLy = (LinearLayout)findViewById(R.id.orderToPay_quickPay_lly_com_norvavel_ule_android_lib);     //快捷支付
		mQuickPayTV = (TextView)findViewById(R.id.orderToPay_quickPay_tv_com_norvavel_ule_android_lib);           //快捷支付

		mQuickPayv = findViewById(R.id.orderToPay_quickPay_v_com_norvavel_ule_android_lib);
		
		mOffLinePayLLy = (LinearLayout)findViewById(R.id.orderToPay_offLine_lly_com_norvavel_ule_android_lib);
		mOffLineTV = (TextView)findViewById(R.id.orderToPay_offLine_TV_com_norvavel_ule_android_lib);        
		
		setHandler();
	}
	
	/**
	 * Doubles as an in-flight guard: non-null while a password check is pending, so a click and a
	 * focus change arriving together start only one request. Both callbacks set it back to null.
	 */
	AsyncShoppingPayPwdExistService isHasPayPwd = null;
	/**
	 * Tells isHasPayPwd what to do once a password is known to exist.
	 */
	public final static int ULE_CARD = 1,POST_CARD = 2;
	final void isHasPayPwd(final int whatCard){                      //判断是否有支付密码
		if(null == isHasPayPwd){
			isHasPayPwd = new AsyncShoppingPayPwdExistService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paidorderlist&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),sdkcontext.user.userID,sdkcontext.getSessionID());				
			isHasPayPwd.setPayPwdExistServiceLinstener(new ShoppingPayPwdExistService.PayPwdExistServiceLinstener() {
				
				@Override
				public void Success(httptaskresult task, ResultHaspwdModle result) {
					sdkcontext.endLoading();
					if(result!=null&&result.returnCode==0){
						// With no password set, a dialog offers two actions. The first listener
						// dismisses, opens SetUlePayPassword and hides the keyboard; the second
						// only dismisses and hides the keyboard.
						if(!result.isSetPaymentPwd){            //没有设置支付密码，那么就去设置密码。
							sdkcontext.openOptionsDialog(mContext, "设置支付密码", "您没有支付密码，请设置支付密码!",  new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									send2SetPwdLayout();
									hideSoftKeyword();
								}
							},new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									hideSoftKeyword();
								}
							});
						}else{
							// A post card continues to the bank-card lookup. A U card only records
							// that the check passed, because its password is typed into the field
							// on this screen.
							if(whatCard==POST_CARD){
								checkHasBindPostCard();
							}else if(whatCard==ULE_CARD){                  //因为U乐卡需要在输入框录入支付密码，所以，他跟邮乐卡不一样
								isHasPayPwdb = true;
								forceKeyboardOpen();
							}
						}
					}else if(result!=null){
						sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), result.returnMessage,  null);
					}else{
						sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), getContext().getString(R.string.no_net_com_norvavel_ule_android_lib),  null);
					}
					// Clearing the guard lets the next tap query again, whatever the outcome.
					isHasPayPwd = null;
				}
				
				@Override
				public void Start(httptaskresult task) {
					sdkcontext.startLoading(mContext);
				}
				
				@Override
				public void Failure(httptaskresult task) {
					sdkcontext.endLoading();
					// After a failed request, a U card check stays unconfirmed, so the next focus
					// or click on the field retries.
					if(whatCard==ULE_CARD){
						isHasPayPwdb = false;
					}
					isHasPayPwd = null; 
				}
			});
			try {
				isHasPayPwd.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadBasicInfo(CombinOrderInfo result){
		// Each amount string is parsed with new Double and formatted by priceformat with RMBStr in
		// front. The due amount is String2Double.sub(OrderAmount, prePay).
		mPriceAmountTV.setText(RMBStr+StringHelper.priceformat.format(new Double(result.OrderAmount)));
		String hasPaiPrice = result.prePay;
		mHasPaidPriceTV.setText(RMBStr+StringHelper.priceformat.format(new Double(hasPaiPrice)));
		mShould2PayPriceTV.setText(RMBStr+StringHelper.priceformat.format(String2Double.sub(result.OrderAmount, hasPaiPrice)));
	}
	
	private void loadOrderNumbers(CombinOrderInfo result){
		String number = new StringBuilder().append(result.OrderInfo.size()).toString();
		orderNumbers = result.OrderInfo.size();
		String totalnumber = new StringBuilder().append(mNumbersPixStr).append(number).append(mNumbersSfxStr).toString(); 
		// The count is colored by position. For example, with a two-character prefix and 12
		// orders, the span runs from index 2 to 4 and covers exactly "12".
		int startindex = 0 + mNumbersPixStr.length();
		int endindex = mNumbersPixStr.length()+ number.length();

		ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
		SpannableString retSpanString = new SpannableString(totalnumber);
		retSpanString.setSpan(span, startindex, endindex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mOrderNumbersTipTV.setText(retSpanString);
		
		// Colors the first occurrence of "24小时" in the cancel tip with the same red span.
		int orderindex = orderCancelTip.indexOf("24小时");
		int orderTipend = orderindex + "24小时".length(); 
		SpannableString retSpanStringCancel = new SpannableString(orderCancelTip);
		retSpanStringCancel.setSpan(span, orderindex, orderTipend, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mOrderCancelTip.setText(retSpanStringCancel);
	}
	
	private void loadOrderNumbersList(CombinOrderInfo result){
		// Old rows are removed first, so calling setData again does not duplicate entries.
		if(mOrderListLLy.getChildCount()!=0){
			mOrderListLLy.removeAllViews();
		}
		if(result.OrderInfo.size()<=0){
			mOrderListLLy.setVisibility(View.GONE);
		}else{
			mOrderListLLy.setVisibility(View.VISIBLE);
		}
		for(int i = 0;i<result.OrderInfo.size();i++){
			LinearLayout rootView = (LinearLayout) inflate(mContext, R.layout.ordernumbers_list_item_com_norvavel_ule_android_lib, null);
			TextView number = (TextView)rootView.findViewById(R.id.orderToPay_numberItem_tv_com_norvavel_ule_android_lib);
			number.setText(((CombinOrderInfo.subOrderInfo)result.OrderInfo.get(i)).escOrderId);
			// Rows from index 2 onward start hidden. This matches the collapsed state of
			// showAllOrderList(false) and the arrow that setData shows only when there are more
			// than two orders.
			if(i>=2){
				rootView.setVisibility(View.GONE);
			}else{
				rootView.setVisibility(View.VISIBLE);
			}
			mOrderListLLy.addView(rootView);
		}
	}
	
	private void loadSupportPayMethod(CombinOrderInfo result){       //加载支持的付款方式
		String mSupportPayMethod = result.supportBuyType;  //支持的付款方式
		mPayType = new HashMap<String, String>();
		// Parses "key:label" pairs separated by commas. For example, "1:A,6:B" gives {1→A, 6→B}.
		// Pairs without a colon are skipped, a repeated key keeps its last label, and a null or
		// empty string leaves the map empty, so every row is hidden.
		if(mSupportPayMethod!= null && !"".equals(mSupportPayMethod))
		{
			String temp = mSupportPayMethod.trim();
			String[] mPayLs = temp.split(",");
			for(int i =0;i<mPayLs.length;i++)
			{
				String[] mlaster = mPayLs[i].split(":");
				if(null != mlaster && mlaster.length>1)
				{
					mPayType.put(mlaster[0], mlaster[1]);
				}
			}
		}
		refreshPayTypeVisible();
	}
	
	final void order2PayByOffeLine(){                     //用户选择离线支付
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			PayByOffLine wgt = (PayByOffLine)contanier.Add(PayByOffLine.class);
			wgt.getData(mOrderData);
		}
	}
	
	final void order2PayByUleCard(){                    //用户选择U乐卡付款
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			PayByUleCard wgt = (PayByUleCard)contanier.Add(PayByUleCard.class);
			wgt.getData(mOrderData);
		}
	}

	
	private void refreshPayTypeVisible(){    //刷新付款方式view显示
		// Every method row and divider is hidden first. Only keys present in mPayType turn rows
		// back on, so a method missing after a refresh disappears.
		mPostPayLLy.setVisibility(View.GONE);
		mQuickPayLLy.setVisibility(View.GONE);
		mPostPayv.setVisibility(View.GONE);
		mQuickPayv.setVisibility(View.GONE);
		mUleCardPayv.setVisibility(View.GONE);
		mUleCardPayLLy.setVisibility(View.GONE);
		
		mOffLinePayLLy.setVisibility(View.GONE);
		for (Map.Entry<String, String> e:mPayType.entrySet()){
			// Key 1 shows the post row, 2 the quick-pay row, 6 the U card row and 4 the offline
			// row; each gets the label as its text. Unknown keys are ignored, and the offline row
			// has no divider.
			if ("1".equals(e.getKey())){
				mPostPayLLy.setVisibility(View.VISIBLE);
				mPostPayv.setVisibility(View.VISIBLE);
				mPostPayTV.setText(e.getValue());
			}else if ("2".equals(e.getKey())){
				mQuickPayLLy.setVisibility(View.VISIBLE);
				mQuickPayv.setVisibility(View.VISIBLE);
				mQuickPayTV.setText(e.getValue());
			}else if("6".equals(e.getKey())){
				mUleCardPayLLy.setVisibility(View.VISIBLE);
				mUleCardPayv.setVisibility(View.VISIBLE);
				mUleCardPayTV.setText(e.getValue());
			}else if("4".equals(e.getKey())){
				mOffLinePayLLy.setVisibility(View.VISIBLE);
				mOffLineTV.setText(e.getValue());
			}		
		}	
	}
	
	final void send2PayFailureLayout(BindUleCardResult result){
		//不显示这个界面，显示失败界面
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			// Pushes PayFailure, hands it the order and the partial-payment result, and then
			// dispatches event 3073 tagged with this class name.
			PayFailure wgtFailure = (PayFailure)contanier.Add(PayFailure.class);
			if(null != wgtFailure)
			{
				wgtFailure.setData(mOrderData,result);
				
				UleEventWGT e = new UleEventWGT(3073,OrderToPay.class.getName());
				contanier.dispatchUleEvent(e);
			}
		}	
	}
	
	final void send2PaySuccessLayout(){
		
		// Uses mContainer rather than getParent. That field is filled on the first click or in
		// Bring2front, so nothing happens if neither has run yet.
		if(null != mContainer)
		{
			mContainer.Add(PaySuccess.class);
			UleEventWGT e = new UleEventWGT(3073,OrderToPay.class.getName());
			mContainer.dispatchUleEvent(e);
		}	
	}
	
	
	final void send2SetPwdLayout(){            //发送到设置密码页面
		WGTContainer contanier = (WGTContainer)this.getParent();
		if(null != contanier)
		{
			contanier.Add(SetUlePayPassword.class);
		}
	}
	
	final void send2UnionPay(){           //发送到银联付款页面
		startPreUnionPayServiceNew();
	}
	
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The container is cached lazily on the first click, for the navigation helpers that
			// read mContainer.
			if(null==mContainer){
				mContainer = (WGTContainer)OrderToPay.this.getParent();
			}
			if(view==mBottomArrayIMG||view==mOrderListLLy){
				// Expanding or collapsing only makes sense with more than two rows. A null tag
				// counts as collapsed, so the first tap expands the list.
				if(mOrderListLLy.getChildCount()>2){
					Boolean mTag = (Boolean)mBottomArrayIMG.getTag();
					if(mTag!=null&&mTag){
						mBottomArrayIMG.setTag(false);
						smallIconAnimation(false);
					}else{
						mBottomArrayIMG.setTag(true);
						smallIconAnimation(true);
					}
				}
			}else if(view==mBindUleCard2PayBTN){                 //绑定U乐卡付款
				// An empty field shows a toast and sends nothing.
				if(mBindUleCardET.getText().toString().equals("")){
					sdkcontext.openToast(mContext, "请输入支付密码!");
				}else{
					bindUleCard2Pay();
				}
			}else if(view==mBindUleCardET){                  //检测是否有支付密码
				// Skips the server check once a password has been confirmed for this user.
				if(!isHasPayPwdb){
					isHasPayPwd(ULE_CARD);
				}
			}else if (view == mPostPayLLy){
				// A post-card payment always re-checks the password before looking up bank cards.
				isHasPayPwd(POST_CARD);
			}else if(view==mUleCardPayLLy){
				order2PayByUleCard();
			}else if (view == mQuickPayLLy){
				send2UnionPay();
			}else if(view == mOffLinePayLLy){
				order2PayByOffeLine();
			}
			
		}
	};
	
	private void setHandler(){           //创建监听器
		mPostPayLLy.setOnClickListener(onClick);
		mUleCardPayLLy.setOnClickListener(onClick);
		mQuickPayLLy.setOnClickListener(onClick);
		mOffLinePayLLy.setOnClickListener(onClick);
		
		
		mBottomArrayIMG.setOnClickListener(onClick);
		mOrderListLLy.setOnClickListener(onClick);
		mBindUleCard2PayBTN.setOnClickListener(onClick);
		
		mBindUleCardET.setOnClickListener(onClick);
		
		// Tracks scrolling so the focus listener below can ignore focus changes caused by the
		// scroll view.
		mUleScrollView.setOnScrollStateListenerEvent(new UleScrollView.onScrollStateListenerEvent() {
			
			@Override
			public void onScrollingListenEvent() {
				isScrolling = true;
				UleLog.debug(this.toString(), isScrolling+"");
			}
			
			@Override
			public void onScrollEndListenEvnet() {
				isScrolling = false;
				UleLog.debug(this.toString(), isScrolling+"");
			}
		});
		
		// Gaining focus triggers the password check unless the screen is scrolling or a password
		// is already confirmed. The guard in isHasPayPwd stops a duplicate request when a click
		// arrives too.
		mBindUleCardET.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!isScrolling){
					if(hasFocus&&!isHasPayPwdb){
						isHasPayPwd(ULE_CARD);
					}
				}
			}
		});
	}
	
	/**
	 * true shows every row; false keeps rows 0 and 1 visible and hides the rest.
	 */
	private void showAllOrderList(boolean show){
		for(int i = 0;i<mOrderListLLy.getChildCount();i++){
			if(show){
				mOrderListLLy.getChildAt(i).setVisibility(View.VISIBLE);
			}else{
				if(i==0||i==1){
					mOrderListLLy.getChildAt(i).setVisibility(View.VISIBLE);
				}else{
					mOrderListLLy.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
	}
	
	final void smallIconAnimation(boolean down){            //小三角动画
		// down rotates the arrow from 0 to -180 degrees about its center, and the reverse restores
		// it. setFillAfter keeps the final angle. The same flag then expands or collapses the
		// list.
		if(down){
			RotateAnimation rotateAnimation = new RotateAnimation(0,-180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);	
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(ANIMATIME);
			rotateAnimation.setFillAfter(true);
			mBottomArrayIMG.startAnimation(rotateAnimation);
		}else{
			RotateAnimation rotateAnimation = new RotateAnimation(-180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(ANIMATIME);
			rotateAnimation.setFillAfter(true);
			mBottomArrayIMG.startAnimation(rotateAnimation);
			
		}
		showAllOrderList(down);
		
	}
	
	/**
	 * Non-null while a tn request is pending, so repeated quick-pay taps start only one request.
	 * Success and Failure both clear it.
	 */
	AsyncShoppingGetUinonPayTnService service = null;
	private void startPreUnionPayServiceNew(){                 //发送银联付款接口
		if(null==service){
			// Sends orderNumber and the configured CHANNEL, with an empty string as the last
			// argument.
			service = new AsyncShoppingGetUinonPayTnService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "ordertopay&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),sdkcontext.user.userID,orderNumber,sdkcontext.config.CHANNEL,"");				
			service.setGetUnionPayTnServiceLinstener(new ShoppingGetUinonPayTnService.GetUnionPayTnServiceLinstener() {
				
				@Override
				public void Success(httptaskresult task, UnionPayTnViewModle result) {
					sdkcontext.endLoading();
					if(result!=null&&result.returnCode==0){
						// The tn is stored before launching, because event 4098 later verifies the
						// payment with it.
						unionPayTn = result.tn;
						goUnionPayByTn(result.tn);
					}else if(result!=null){
						sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), result.returnMessage,  null);
					}else{
						sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), getContext().getString(R.string.no_net_com_norvavel_ule_android_lib),  null);
					}
					service = null;
				}
				
				@Override
				public void Start(httptaskresult task) {
					sdkcontext.startLoading(getContext());					
				}
				
				@Override
				public void Failure(httptaskresult task) {
					sdkcontext.endLoading();
					service = null;
					sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), getContext().getString(R.string.no_net_com_norvavel_ule_android_lib),  null);
				}
			});
			try {
				service.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	public void Bring2front() {         //获取所在容器
		// Caches the parent container the first time the widget is brought to the front.
		if(null == mContainer)
			mContainer = (WGTContainer)this.getParent();		
	}

	@Override
	public HeaderData HeaderData() {        //标题栏
		HeaderData data = new HeaderData();
		data.title = mContext.getResources().getString(R.string.orderToPay_title_com_norvavel_ule_android_lib);
		return data;
	}

	public void Sent2Back() {      //退到后面时隐藏软键盘
		// Hides the keyboard when this widget is sent to the back.
		hideSoftKeyword();
	}

	public void UleEventEntry(WGTContainer container, UleEvent event) {   //事件注入
		switch(event.Event){
		// Event 4098 verifies the union-pay result using the stored tn.
		case 4098:
			checkUnionPayResultService("",unionPayTn);    //发送到后台验证数据
			break;
		case 4613:
			// Event 4613 acts only once mContainer is known. It dispatches a 4611 event aimed at
			// Personal that carries orderNumbers, then a plain 20481 event.
			if(null != mContainer) {
               UleEventPersonOrderInfo eSub = new UleEventPersonOrderInfo(4611);
               eSub.wgtclass = Personal.class.getName();
               eSub.subUnpaid_addPaid = orderNumbers;
               mContainer.dispatchUleEvent(eSub);
               UleEvent ReEvent =  new UleEvent(20481);
				mContainer.dispatchUleEvent(ReEvent);
			}	
			break;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A different POSTUID clears the confirmed-password flag, so the new user is checked
		// again; the current uid is then saved.
		if(!saveUID.equals(sdkcontext.POSTUID)){   //如果uid改变了，那么支付密码要重新设置
			isHasPayPwdb = false;
		}
		saveUID = sdkcontext.POSTUID;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Clears the typed password whenever the widget leaves the window.
		mBindUleCardET.setText("");
		super.onDetachedFromWindow();
	}
	
	public void setData(CombinOrderInfo result) {      //设置数据
		// The balance row starts hidden. It becomes visible only if the later balance request
		// succeeds and the balance exceeds the prepaid amount.
		mUleCardBalanceLLY.setVisibility(View.GONE);
		mUleCardBalanceV.setVisibility(View.GONE);
		mOrderData = result;
		// The expand arrow is shown only when there are more than two sub-orders, matching the
		// rows hidden in loadOrderNumbersList.
		if(result.OrderInfo.size()<=2)
			mBottomArrayIMG.setVisibility(View.GONE);
		else
			mBottomArrayIMG.setVisibility(View.VISIBLE);
		
		orderNumber = result.combinOrderId;
		// Must run before the containsKey check, because it rebuilds mPayType. The balance is
		// requested only when key 6 (the U card row) is offered.
		loadSupportPayMethod(result);         
		if(mPayType.containsKey("6")){//判断是否有u乐卡余额，如果没有就不用去请求余额
			getUleCardBalanceInfo();
		}
		loadOrderNumbersList(result);          //加载订单列表
		loadBasicInfo(result);                  //加载各种金额
		loadOrderNumbers(result);	           //加载订单数量	
	}
}
