/*
 * Panel for paying a combined order with a card number and password. getData stores the order,
 * shows the total and the remaining amount (total minus prePay), and clears both inputs. The pay
 * button validates the inputs, then starts one asynchronous bind-and-pay request; uleCardBind
 * stays non-null until the callback runs, which blocks repeat taps. On returnCode 0, PRE_PAY adds
 * a PayFailure panel and PAY adds a PaySuccess panel, each after an event is sent to the parent
 * WGTContainer. The barcode icon starts a helper activity tagged 19101, and UleEventEntry writes
 * the scanned number back. getData must run before paying, because payByUleCard reads
 * orderInfo.combinOrderId.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingUleCardBindPayService.onBindUleCardResultServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingUleCardBindPayService;
import com.norvavel.ule.common.domain.BindUleCardResult;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.DummyActivityForResultActy;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.util.StringHelper;

/**
 * 
 *	邮乐卡付款
 */
@Lifestyle(life = 0, refresh = 2, trace = 0)
@UleEventEntry(methodName="UleEventEntry")
@authenticate(aut=true, save=false)
@HeadFootVisibility(foot=2, head=0)
public class PayByUleCard extends RelativeLayout  implements IHeaderHandler{
	public static final String DES = "PayByUleCard";	
	
	Context mContext;
	private TextView mOrderAmountTV;
	private TextView mOrderNeedPayTV;
	private EditText mUleCardNumberET;
	private EditText mUleCardPwdET;
	Button mGoToPay;
	ImageView mISBindIMG;
	ImageView mbecodeIMG;
	private String RMBStr;
	private CombinOrderInfo orderInfo;
	/**
	 * Trimmed card number and password, written by checkOfBindUleCard on each pay attempt.
	 */
	public String ule_card_no = "";
	public String ule_card_pw = "";
	
	/**
	 * One listener shared by three views; it picks the branch by comparing the clicked view's
	 * identity.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mGoToPay) {
				payByUleCard();
			} else if(v == mbecodeIMG) {
				getBarcoder();
			} else if(v == mISBindIMG) {
				// The tag holds the checkbox state. A null tag on the first tap counts as
				// unchecked, so the first tap checks it. isBind mirrors the tag.
				Boolean b = (Boolean) v.getTag();
				if(b != null && b) {
					v.setTag(false);
					isBind = false;
					mISBindIMG.setImageResource(R.drawable.shopping_order_nochoose_com_norvavel_ule_android_lib);
				} else {
					v.setTag(true);
					isBind = true;
					mISBindIMG.setImageResource(R.drawable.shopping_order_choose_com_norvavel_ule_android_lib);
				}
			}
		}
	};
	/**
	 * Sent as "1" when checked and "" otherwise; false until the user taps the checkbox.
	 */
	boolean isBind;
	/*
	 * 调用扫描相机，识别码号
	 */
	final void getBarcoder()
	{
		// Errors from starting the scanner, such as a context that is not an Activity, are printed
		// so the tap does not crash the screen.
		try {
			startUleCardbarcodereader() ;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

		public PayByUleCard(Context context) {
			super(context);
			initView();
		}
		
		public PayByUleCard(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}	
	
	private void initView() {
		// Set first, because the resource lookup and inflate below use it.
		mContext = getContext();
		RMBStr = mContext.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		inflate(mContext, R.layout.ulecard_layout_com_norvavel_ule_android_lib, this);
		mOrderAmountTV = (TextView) findViewById(R.id.uleCard_orderamount_tv_com_norvavel_ule_android_lib);
	    mOrderNeedPayTV = (TextView) findViewById(R.id.uleCard_orderNeedPay_tv_com_norvavel_ule_android_lib);
	    mUleCardNumberET = (EditText) findViewById(R.id.uleLayout_cardbind_no_com_norvavel_ule_android_lib);
	    mUleCardPwdET = (EditText) findViewById(R.id.uleLayout_cardbind_pw_com_norvavel_ule_android_lib);
	    mISBindIMG = (ImageView) findViewById(R.id.uleCard_isBind_img_com_norvavel_ule_android_lib);
	    mGoToPay = (Button) findViewById(R.id.ulelayout_cardbind_button_com_norvavel_ule_android_lib);
	    mbecodeIMG = (ImageView) findViewById(R.id.uleLayout_cardbind_barcoder_com_norvavel_ule_android_lib);
		setHandler();
	}
	/**
	 * Checks the number before the password and stops at the first empty one with a toast. Text
	 * that is only spaces counts as empty because of trim.
	 */
	private boolean checkOfBindUleCard() {

		
		ule_card_no = mUleCardNumberET.getText().toString().trim();
		if (ule_card_no.equals(""))
		   { sdkcontext.openToast(getContext(), "邮乐卡号不能为空");
			return false;
		}
		
		ule_card_pw = mUleCardPwdET.getText().toString().trim();
		if (ule_card_pw.equals(""))
		{
			sdkcontext.openToast(getContext(), "密码不能为空");
			return false;
		}
 
		return true;
	}
       /**
        * In-flight request guard: non-null from creation until Success or Failure clears it.
        */
       AsyncShoppingUleCardBindPayService uleCardBind;
	final void payByUleCard() {
	
		if (uleCardBind != null)
		{
			return ;
		}
		
	    if(!checkOfBindUleCard()){
	    	uleCardBind=null;
		   	return ;
	    }
		String boolStr="";
		if(isBind){
			boolStr="1";
		} else {
			boolStr="";
		}
		uleCardBind = new AsyncShoppingUleCardBindPayService(
				sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user,
				sdkcontext.device.deviceInfo, "paidorderlist&msgid=",
				sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				orderInfo.combinOrderId,
				ule_card_no,
				ule_card_pw,
				boolStr);
	
		uleCardBind.setOnBindUleCardResultServiceLinstener(new onBindUleCardResultServiceLinstener() {
					
					@Override
					public void Success(httptaskresult taskResult,
							BindUleCardResult result) {
		             // Loading and the guard are cleared before the result is read, so the user
		             // can retry. A null result shows nothing.
		             sdkcontext.endLoading();
					uleCardBind=null;
		             if(result!=null&&result.returnCode==0){
						 // With returnCode 0 and any operateType other than PRE_PAY or PAY,
						 // nothing changes on screen.
						 if(result.operateType.equalsIgnoreCase("PRE_PAY"))//部分支付成功，待第三方支付
						 {
	                      send2PayFailureLayout(result);
					 }else if(result.operateType.equalsIgnoreCase("PAY"))
					 {   //全部支付成功
						  send2PaySuccessLayout();
					   }
							 
					}else if(result!=null){
					// A non-zero returnCode shows the server's message as a toast.
					sdkcontext.openToast(mContext, result.returnMessage);
					}
								 
					}
					@Override
					public void Start(httptaskresult taskResult) {
	                 sdkcontext.startLoading(mContext);
					}
					@Override
					public void Failure(httptaskresult taskResult) {
	                 // On a transport failure the guard is cleared, but no message is shown.
	                 sdkcontext.endLoading();
					 uleCardBind=null;
					}
				});
					try {
						uleCardBind.getData();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
		  
		}
	  
	
	final void send2PayFailureLayout(BindUleCardResult result) {
		WGTContainer wc = (WGTContainer) getParent();
		if (wc != null) {
			// Event 3073 naming OrderToPay is dispatched to the container before the result panel
			// is added; both steps need a WGTContainer parent.
			UleEventWGT  uleEventwgt= new UleEventWGT(3073, OrderToPay.class.getName());
			wc.dispatchUleEvent(uleEventwgt);
		}
		//加载失败自组件
		if (wc != null) {
			PayFailure wgt = (PayFailure) wc.Add(PayFailure.class);
			if(wgt!=null){
				// PayFailure receives the order and the server result, so it can show the partly
				// paid state.
				wgt.setData(orderInfo, result);
			}
		}
	}
	
	final void send2PaySuccessLayout() {
		WGTContainer wc = (WGTContainer) getParent();
		if (wc != null) {
			UleEventWGT  uleEventwgt= new UleEventWGT(3073, OrderToPay.class.getName());
			wc.dispatchUleEvent(uleEventwgt);	
		}
		//加载付款成功自组件
		if (wc != null) {
			// PaySuccess is added without any data from this panel.
			PaySuccess wgt = (PaySuccess) wc.Add(PaySuccess.class);
		}
	}
	
	private void setHandler() {
		mGoToPay.setOnClickListener(onclick);
		mbecodeIMG.setOnClickListener(onclick);
		mISBindIMG.setOnClickListener(onclick);
	}
	
	@Override
	public HeaderData HeaderData()
	{
		HeaderData headerData=new  HeaderData();
		// Title only: this header sets no type or right view.
		headerData.title = mContext.getResources().getString(R.string.payByUleCard_title_com_norvavel_ule_android_lib);
		return headerData;
	}
	  
    public void UleEventEntry(WGTContainer container, UleEvent event)
    {  
    	switch(event.Event)
    	{
        case	1793:
         // A 1793 event is cast to UleEventBarCode. Its origin must equal the 19101 code that
         // startUleCardbarcodereader puts in the intent, otherwise the scan is ignored.
         UleEventBarCode  uleEventBarCode=(UleEventBarCode)event;
         if(uleEventBarCode.from==19101){
        	 mUleCardNumberET.setText(uleEventBarCode.barCode);
         }
         break;

        default:
         break;
    	}	    		
    }
	    	
	    	
	
	public void getData(CombinOrderInfo orderInfo){
		this.orderInfo=orderInfo;
		// Example: OrderAmount 100.00 with prePay 30.00 shows 100.00 as the total and 70.00 (from
		// String2Double.sub) as the amount to pay, each prefixed by RMBStr.
		mOrderAmountTV.setText(RMBStr + StringHelper.priceformat.format(new Double(orderInfo.OrderAmount)));
		String prePay = orderInfo.prePay;
 	    mOrderNeedPayTV.setText(RMBStr + StringHelper.priceformat.format(String2Double.sub(orderInfo.OrderAmount, prePay)));
 	    // Clearing the inputs stops a previous order's card details from being reused.
 	    mUleCardNumberET.setText("");
 	    mUleCardPwdET.setText("");
	}
	
	public void startUleCardbarcodereader()
	{
		    // The request code travels as an extra, and the activity starts with startActivity, so
		    // the scanned code comes back through UleEventEntry rather than onActivityResult.
		    Intent intent = new Intent((Activity) getContext(), DummyActivityForResultActy.class);
	        intent.putExtra("request_code_key", 19101);
	        ((Activity)getContext()).startActivity(intent); 
	}
	

}
