/*
 * Shows the payment-failure page for a combined order: the amount still due, an optional
 * failure-reason row, and buttons to cancel or pay again. A setData overload must run first; it
 * stores the order, derives the amount shown and arms the refund toast. Paying again refetches the
 * combined order by its id through an async service. A successful reply is handed to an OrderToPay
 * view that the parent WGTContainer adds, while cancelling asks the container to go back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.android.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.ShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.common.domain.BindUleCardResult;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.util.StringHelper;

@Lifestyle(trace=0,life=0,refresh=2)
@authenticate(aut = true, save = false)
@HeadFootVisibility(foot=2,head=0)
public class PayFailure extends RelativeLayout implements IHeaderHandler {
	public final static String DES="PayFailure";
	private CombinOrderInfo orderInfo;
	/**
	 * Both setData overloads set this to true, so the toast on cancel appears only once data has
	 * been supplied.
	 */
	private boolean isTip=false;
	private TextView mNeedPayTV;
	Context mContext;
	private String RMB;
	private TextView mFailReasonTV;
	private LinearLayout mFailReasonLLY;
	Button mCancelPay,mRePay;
	/**
	 * Both constructors call initView, so the layout, views and click listeners are ready however
	 * the view is created.
	 */
	public PayFailure(Context context) {
		super(context);
		initView();
	}

	public PayFailure(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * 获取组合订单详情
	 * @param combineOrderId
	 */
	private void getCombineOrderInfoDetail(String combineOrderId) {
		
		// The request is built from the global sdkcontext settings, with the combined order id as
		// its last argument.
		AsyncShoppingCheckOrderCombineInfoService service = new AsyncShoppingCheckOrderCombineInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,sdkcontext.device.deviceInfo.deviceinfojson(),combineOrderId);
		
		// Start shows the loading indicator, and both Failure and Success close it.
		service.setOnCheckCombineOrderDetailServiceLinstener(new ShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {

			@Override
			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
			}

			@Override
			public void Start(httptaskresult result) {
					sdkcontext.startLoading(mContext);
			}

			@Override
			public void Success(httptaskresult result,
					CombinOrderInfo info) {
				sdkcontext.endLoading();
				// A returnCode of 0 opens the pay page with the freshly fetched info. Any other
				// code shows returnMessage as a toast, and a null info only clears the loading
				// indicator.
				if(info!=null&&info.returnCode==0){
					send2OrderToPayLayout(info);
				}else if(info!=null){
					sdkcontext.openToast(mContext, info.returnMessage);
				}

				
			}
		});

		// Exceptions from getData are printed and swallowed, so a failed request leaves this page
		// unchanged.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView(){
		mContext=getContext();
		// The layout is inflated with this view as its root, which must happen before the
		// findViewById calls below.
		inflate(mContext, R.layout.payfailure_layout_com_norvavel_ule_android_lib, this);
		RMB=mContext.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		mFailReasonLLY=(LinearLayout) findViewById(R.id.payFailure_reason_lly_com_norvavel_ule_android_lib);
		mNeedPayTV=(TextView) findViewById(R.id.payFailure_needMoney_com_norvavel_ule_android_lib);
		mFailReasonTV=(TextView) findViewById(R.id.payFailure_reason_tv_com_norvavel_ule_android_lib);
		mCancelPay=(Button) findViewById(R.id.payFailure_cancel);
		mRePay=(Button) findViewById(R.id.payFailure_rePay_com_norvavel_ule_android_lib);
		// The reason row stays hidden unless the overload that takes a BindUleCardResult makes it
		// visible.
		mFailReasonLLY.setVisibility(GONE);
		this.setHandler();
	}
	/**
	 * One listener serves both buttons and tells them apart by reference.
	 */
	private OnClickListener onClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==mCancelPay){
				sendCancel2Layout();
			}else if(v== mRePay){
				send2OrderToPayLayout();
			}
		}
	};
	/**
	 * This reads orderInfo, so setData must have run before the re-pay button is clicked.
	 */
	final void send2OrderToPayLayout(){
		getCombineOrderInfoDetail(orderInfo.combinOrderId);	
	}
	final void send2OrderToPayLayout(CombinOrderInfo orderInfo2){
		
		// When the view is not attached to a parent nothing happens. Otherwise the container adds
		// an OrderToPay view, which receives the data if it is non-null.
		WGTContainer parent = (WGTContainer) getParent();
		if (parent != null) {
			OrderToPay orderToPay=(OrderToPay) parent.Add(OrderToPay.class);
			if(orderToPay!=null){
				orderToPay.setData(orderInfo2);
			}
		}
		
	}
	final void sendCancel2Layout(){
				
		// The toast is shown first, and then the container navigates back.
		if(isTip)
		sdkcontext.openToast(mContext, "ule卡 金额已退换!");
		WGTContainer parent = (WGTContainer) getParent();
		if (parent != null)
			parent.Back();
	}

	private void setHandler() {
		mCancelPay.setOnClickListener(onClick);
		mRePay.setOnClickListener(onClick);
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title=mContext.getResources().getString(R.string.payResult_failure_title_com_norvavel_ule_android_lib);
		return data;
	}
	public void setData(CombinOrderInfo orderInfo){
		isTip=true;
		this.orderInfo=orderInfo;
		mFailReasonLLY.setVisibility(GONE);
		String prePay=orderInfo.prePay;
		// String2Double.sub is given OrderAmount and prePay. Its result is turned into a string
		// and parsed back with new Double before priceformat formats it behind the RMB symbol.
		String needMoney=String2Double.sub(orderInfo.OrderAmount, prePay)+"";
		mNeedPayTV.setText(RMB+StringHelper.priceformat.format(new Double(needMoney)));	
	}
	public void setData(CombinOrderInfo orderInfo,BindUleCardResult result){
		isTip=true;
		this.orderInfo=orderInfo;
		mFailReasonLLY.setVisibility(VISIBLE);
		mFailReasonTV.setText("部分支付");
		String prePay=orderInfo.prePay;
		String needMoney=String2Double.sub(orderInfo.OrderAmount, prePay)+"";
		// The intermediate string from the first sub is passed to sub again together with
		// result.amount, and that result is formatted directly.
		mNeedPayTV.setText(RMB+StringHelper.priceformat.format(String2Double.sub(needMoney, result.amount)));	
	}
}
