/*
 * Shows the detail of one order as a scrollable screen. loadData first highlights the order's
 * step, then getdata fetches the full order asynchronously, and on success bindData fills in the
 * address, totals and product list. Tapping the pay button runs two requests in a row,
 * getCombineOrderNumber and then getCombineOrderInfoDetail, and the result opens an OrderToPay
 * view in the parent WGTContainer. Tapping a product opens PrdDetail, and a feedback tap opens
 * EtComment. Feedback is offered only when refreshState set isComment before the data arrived, so
 * refreshState must run before bindData.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBigOrderService;
import com.norvavel.ule.api.service.ShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.ShoppingOrderCombineService;
import com.norvavel.ule.api.service.android.AsyncShoppingBigOrderService;
import com.norvavel.ule.api.service.android.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderCombineService;
import com.norvavel.ule.common.domain.BigOrderDetail.Delevery;
import com.norvavel.ule.common.domain.BigOrderDetailViewModle;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.Order;
import com.norvavel.ule.common.domain.OrderCombine;
import com.norvavel.ule.common.domain.OrderItem;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.OrderDetailAdapter;
import com.norvavel.ule.post.sdk.ui.component.ScrollInListView;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.DrawTools;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 订单详情
 * 
 */
@HeadFootVisibility(head = 0,foot = 2)
@authenticate(aut=true,save=false)
@Lifestyle(life=0,refresh=2,trace=4)
public class OrderDetail extends RelativeLayout implements IHeaderHandler {
	// DESC
	public final static String DES = "OrderDetail";
	// CONTEXT
	Context mContext;
	// CONTROLS 
	private TextView mOrderNumberTV;
	private TextView mUnpaidTV;
	private TextView mUnComfirmTV;
	private TextView mUnFeedBackTV;
	private ImageView mUnpaidIMG;
	private ImageView mUnComfirmIMG;
	private ImageView mUnFeedBackIMG;
	private TextView mAddressInfo;
	private TextView mNmaeInfo;
	private TextView mPhoneInf;
	private TextView mTranseferFee;
	private TextView mOrderNumberInfoTV;
	private TextView mOrderCreateTimeTV;
	private ScrollInListView mListView;
	TextView mGo2Pay;
	private TextView mTotalPriceTV;
	private TextView mTotalNumbersTV;
	private ScrollView mScrollView;
	private LinearLayout mTotalLLy;
	private ImageView mBumpImg;
	// RES
	private String RMB;
	
	public OrderDetail(Context context) {
		super(context);
		initView();
	}
	
	public OrderDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Called from both constructors, so the views are always looked up and the handlers attached
	 * before any data method can run. setHandler comes last because it needs mGo2Pay and mListView
	 * to be found already.
	 */
	private void initView() {
		mContext = getContext();
		// bg
		this.setBackgroundColor(mContext.getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
		inflate(mContext, R.layout.orderdetail_layout_com_norvavel_ule_android_lib, this);
		mOrderNumberTV = (TextView)findViewById(R.id.orderDetail_orderNumbers_tv_com_norvavel_ule_android_lib);
		mUnpaidTV = (TextView)findViewById(R.id.orderDetail_unPayTV_com_norvavel_ule_android_lib);
		mUnComfirmTV = (TextView)findViewById(R.id.orderDetail_unConfirm_TV_com_norvavel_ule_android_lib);
		mUnFeedBackTV = (TextView)findViewById(R.id.orderDetail_unFeedback_tv_com_norvavel_ule_android_lib);
		mUnpaidIMG = (ImageView)findViewById(R.id.orderDetail_unPayIcon_img_com_norvavel_ule_android_lib);
		mUnComfirmIMG = (ImageView)findViewById(R.id.orderDetail_unConfirm_img_com_norvavel_ule_android_lib);
		mUnFeedBackIMG = (ImageView)findViewById(R.id.orderDetail_unFeedback_img_com_norvavel_ule_android_lib);
		mAddressInfo = (TextView)findViewById(R.id.orderDetail_addressInfo_tv_com_norvavel_ule_android_lib);
		mNmaeInfo = (TextView)findViewById(R.id.orderDetail_name_tv_com_norvavel_ule_android_lib);
		mPhoneInf = (TextView)findViewById(R.id.orderDetail_phone_tv_com_norvavel_ule_android_lib);
		mTranseferFee = (TextView)findViewById(R.id.orderDetail_transferPrice_tv_com_norvavel_ule_android_lib);
		mOrderNumberInfoTV = (TextView)findViewById(R.id.orderDetail_orderNumber_tv_com_norvavel_ule_android_lib);
		mOrderCreateTimeTV = (TextView)findViewById(R.id.orderDetail_orderTime_tv_com_norvavel_ule_android_lib);
		mListView = (ScrollInListView) findViewById(R.id.orderDetail_prdList_lv_com_norvavel_ule_android_lib);
		mGo2Pay = (TextView)findViewById(R.id.orderDetail_toPay_tv_com_norvavel_ule_android_lib);
		mTotalPriceTV = (TextView)findViewById(R.id.orderDetail_totalPrice_tv_com_norvavel_ule_android_lib);
		mTotalNumbersTV = (TextView)findViewById(R.id.orderDetail_numbers_tv_com_norvavel_ule_android_lib);
		mScrollView = (ScrollView)findViewById(R.id.orderDetail_scrollView_sv_com_norvavel_ule_android_lib);
		mTotalLLy = (LinearLayout)findViewById(R.id.orderDetail_total_lly_com_norvavel_ule_android_lib);
		mBumpImg = (ImageView)findViewById(R.id.orderDetail_bump_img_com_norvavel_ule_android_lib);
		RMB = mContext.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		setHandler();
	}
	
	/**
	 * The three steps shown as indicators at the top; refreshState turns exactly one of them red.
	 */
	public enum OrderState {
		UnPaid, UnConfirm, UnFeedback
	}
	
	// 刷新购买按钮的状态
	private void refreshButtonState(boolean isShow) {
		// Only the false case changes anything: the scroll view gets an 11dp bottom margin and the
		// total/pay bar is hidden. With true the layout stays as inflated, so the pay bar stays
		// visible.
		if (!isShow) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
			params.bottomMargin = UtilTools.dip2Px(mContext, 11);
			mTotalLLy.setVisibility(View.GONE);
		}
	}
	
	// 刷新状态
	private void refreshState(OrderState orderState) {
		// Every indicator is first reset to grey, so a repeated call leaves only the current
		// state's indicator red.
		mUnpaidTV.setTextColor(mContext.getResources().getColor(R.color.order_grayTV_com_norvavel_ule_android_lib));
		mUnComfirmTV.setTextColor(mContext.getResources().getColor(R.color.order_grayTV_com_norvavel_ule_android_lib));
		mUnFeedBackTV.setTextColor(mContext.getResources().getColor(R.color.order_grayTV_com_norvavel_ule_android_lib));
		mUnpaidIMG.setImageResource(R.drawable.orderdetail_greycircle_com_norvavel_ule_android_lib);
		mUnComfirmIMG.setImageResource(R.drawable.orderdetail_greycircle_com_norvavel_ule_android_lib);
		mUnFeedBackIMG.setImageResource(R.drawable.orderdetail_greycircle_com_norvavel_ule_android_lib);
		switch (orderState) {
		case UnPaid:
			mUnpaidTV.setTextColor(mContext.getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
			mUnpaidIMG.setImageResource(R.drawable.orderdetail_redcircle_com_norvavel_ule_android_lib);
			refreshButtonState(true);
			break;
		case UnConfirm:
			mUnComfirmTV.setTextColor(mContext.getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
			mUnComfirmIMG.setImageResource(R.drawable.orderdetail_redcircle_com_norvavel_ule_android_lib);
			refreshButtonState(false);
			break;
		case UnFeedback:
			// This flag is read later in bindData, where it turns on the feedback buttons in the
			// product list.
			isComment = true;
			mUnFeedBackTV.setTextColor(mContext.getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
			mUnFeedBackIMG.setImageResource(R.drawable.orderdetail_redcircle_com_norvavel_ule_android_lib);
			refreshButtonState(false);
			break;
		}
	}
	
	/**
	 * Nothing is bound when the order has no deliveries, although mEscId is still set. Address,
	 * postage, name and phone are taken from the first delivery only, while the item count and the
	 * product list cover every delivery.
	 */
	final void bindData(BigOrderDetailViewModle model) {
		mEscId = model.orderInfo.esc_orderid;
		if (model.orderInfo.delevery.size() > 0) {
			// 设置订单号
			mOrderId = model.orderInfo.esc_orderid;
			// 设置总件数
			mTotalNumbersTV.setText(new StringBuilder(String.valueOf(getItemNumers(model))).append("件").toString());
			// 设置总价格
			mTotalPriceTV.setText(new StringBuilder(String.valueOf(RMB)).append(
					StringHelper.priceformat.format(new Double(model.orderInfo.big_order_amount)))
					.toString());
			// 订单号
			mOrderNumberInfoTV.setText(model.orderInfo.esc_orderid);
			// 订单创建时间
			mOrderCreateTimeTV.setText(model.orderInfo.create_time);
			// 地址信息
			mAddressInfo.setText(model.orderInfo.delevery.get(0).trans_address);
			// 邮费
			mTranseferFee.setText(new StringBuilder(String.valueOf(RMB)).append(
					StringHelper.priceformat.format(new Double(model.orderInfo.delevery.get(0).trans_amount))).toString());
			// 收件人名字
			mNmaeInfo.setText(model.orderInfo.delevery.get(0).trans_name);
			// 收件人电话
			mPhoneInf.setText(model.orderInfo.delevery.get(0).trans_phone);
			// 订单号
			mOrderNumberTV.setText(model.orderInfo.esc_orderid);
			// 适配器
			orderDetailAdapter = new OrderDetailAdapter(mContext, 0, createDelevery(model.orderInfo.delevery));
			// The adapter shows feedback buttons only for an UnFeedback order; a feedback tap
			// passes the product to send2EtCommentLayout.
			if (isComment) {
				orderDetailAdapter.isShowFeedback = true;
				orderDetailAdapter.setOnPrdFeedbackEvent(new OrderDetailAdapter.onPrdFeedbackEvent() {
					
					@Override
					public void onPrdFeedbackEvent(OrderItem item) {
						send2EtCommentLayout(item);
					}
				});
			} else {
				orderDetailAdapter.isShowFeedback = false;
			}
			mListView.setAdapter(orderDetailAdapter);
		}
	}
	
	/**
	 * Joins the prd lists of all deliveries into one list, keeping delivery order, for the
	 * adapter; an empty delivery list gives an empty list.
	 */
	private List createDelevery(List<Delevery> list) {
		List prd = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Delevery mDelevery = (Delevery)list.get(i);
			prd.addAll(mDelevery.prd);
		}
		return prd;
	}
	
	/* ************** GET NETWORK DATA ****************** */
	final void getCombineOrderInfoDetail(String combileId) {
		// This is the second step of the pay flow, reached only from getCombineOrderNumber. It
		// never starts the loading indicator itself, since the first step already started it, but
		// ends it on success or failure. A returnCode of 0 opens OrderToPay; any other code shows
		// the server's returnMessage as a toast.
		AsyncShoppingCheckOrderCombineInfoService service = new AsyncShoppingCheckOrderCombineInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), combileId);
		service
				.setOnCheckCombineOrderDetailServiceLinstener(new ShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {
					
					@Override
					public void Success(httptaskresult request, CombinOrderInfo orders) {
						sdkcontext.endLoading();
						if (orders.returnCode == 0) {
							send2OrderToPayLayout(orders);
						} else {
							sdkcontext.openToast(mContext, orders.returnMessage);
						}
					}
					
					@Override
					public void Failure(httptaskresult request) {
						sdkcontext.endLoading();
					}

					@Override
					public void Start(httptaskresult request) {
						
					}
					
				});
		// Exceptions thrown while starting the request are only printed, so no callback runs for
		// them.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First step of the pay flow: it turns an esc order id into a combined order id. Its Start
	 * callback begins the loading indicator that the second request later ends.
	 */
	final void getCombineOrderNumber(String escOrderId) {
		AsyncShoppingOrderCombineService service = new AsyncShoppingOrderCombineService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), escOrderId);
		service
				.setOnListOrdersCombineServiceLinstener(new ShoppingOrderCombineService.ListOrdersCombineServiceLinstener() {
					
					@Override
					public void Success(httptaskresult request, OrderCombine orders) {
						// Only a non-null result with returnCode 0 goes on to the detail request.
						// A non-null result with any other code ends loading and shows its
						// message.
						if (orders != null && orders.returnCode == 0) {
							getCombineOrderInfoDetail(orders.combinOrderId);
						} else {
							if (orders != null) {
								sdkcontext.endLoading();
								sdkcontext.openToast(mContext, orders.returnMessage);
							}
						}
					}
					
					@Override
					public void Failure(httptaskresult request) {
						sdkcontext.endLoading();
					}

					@Override
					public void Start(httptaskresult request) {
						sdkcontext.startLoading(mContext);
					}
					
				});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set by loadData and read by the pay button, which does nothing until this holds a non-empty
	 * id.
	 */
	String escId;
	private void getdata(String generatorWebSessionID, String orderId) {
		// The bump image is as wide as the screen minus 11dp on each side; for example, a 1080px
		// screen where dip2Px gives 33px yields 1080 - 66 = 1014px.
		Bitmap bitmap = DrawTools.getBumpPic(mContext, mContext.getResources().getDisplayMetrics().widthPixels - UtilTools.dip2Px(mContext, 11)*2);
		mBumpImg.setImageBitmap(bitmap);
		AsyncShoppingBigOrderService service = new AsyncShoppingBigOrderService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "orderdetail&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, generatorWebSessionID, orderId);
		service.setBigOrderServiceLinstener(new ShoppingBigOrderService.BigOrderServiceLinstener() {
			
			@Override
			public void Success(httptaskresult request,
					BigOrderDetailViewModle mBigOrderDetailViewModle) {
				// Integer.valueOf("0000") parses to 0, so only a zero returnCode binds data;
				// loading ends whether or not anything was bound.
				if (mBigOrderDetailViewModle != null && mBigOrderDetailViewModle.returnCode == Integer.valueOf("0000")) {
					bindData(mBigOrderDetailViewModle);
				}
				sdkcontext.endLoading();
			}
			
			@Override
			public void Start(httptaskresult request) {
				sdkcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult request) {
				sdkcontext.endLoading();
			}
		
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds product_num over every product of every delivery; for example, deliveries holding
	 * products with counts 2 and 1, and 3, give 6, shown as "6件".
	 */
	private int getItemNumers(BigOrderDetailViewModle model) {
		int totalNumbers = 0;
		for (int i = 0; i < model.orderInfo.delevery.size(); i++) {
			for (int j = 0; j < model.orderInfo.delevery.get(i).prd.size(); j++) {
				totalNumbers += model.orderInfo.delevery.get(i).prd.get(j).product_num;
			}
		}
		return totalNumbers;
	}
	
	/**
	 * Stays null until bindData builds it; the item click listener reads it, which works because
	 * list rows exist only after the adapter is set.
	 */
	OrderDetailAdapter orderDetailAdapter;
	@Override
	protected void onAttachedToWindow() {
		// Re-attaching the view, for example when returning from a pushed screen, refreshes the
		// rows from the adapter's current data.
		if (orderDetailAdapter != null) {
			orderDetailAdapter.notifyDataSetChanged();
		}
		super.onAttachedToWindow();
	}
	
	private boolean isComment;
	/**
	 * mOrderId and mEscId both hold esc_orderid once bindData has run and are handed to EtComment
	 * together.
	 */
	private String mOrderId;
	private String mEscId;
	
	/**
	 * State must be applied before fetching so that isComment is already set when bindData runs.
	 * The empty string is passed as the session id argument.
	 */
	public void loadData(OrderState state, Order order) {
		refreshState(state);
		escId = order.esc_orderid;
		getdata("", order.esc_orderid);
	}
	
	final void send2EtCommentLayout(OrderItem prd) {
		// A product whose is_comment reads as true only gets a toast; no comment screen is opened.
		if (new Boolean(prd.is_comment)) {
			sdkcontext.openToast(mContext, "已经评论过了!");
			return;
		}
		
		// The parent is expected to be the WGTContainer. Add creates the view for the given class,
		// and its result is checked for null before use.
		WGTContainer container = (WGTContainer)getParent();
		if (container != null) {
			EtComment mEtComment = (EtComment)container.Add(EtComment.class);
			if (mEtComment != null) {
				mEtComment.getData(prd, mOrderId, mEscId);
			}
		}
	}
	
	final void send2OrderToPayLayout(CombinOrderInfo orderInfo) {
		WGTContainer container = (WGTContainer)getParent();
		if (container != null) {
			OrderToPay mOrderToPay = (OrderToPay)container.Add(OrderToPay.class);
			if (mOrderToPay != null) {
				mOrderToPay.setData(orderInfo);
			}
		}
	}

	/**
	 * The listing_id is turned into a string for PrdDetail.getdata; unlike the other navigation
	 * methods, the returned view is used without a null check.
	 */
	final void send2PrdDetail(OrderItem prd) {
		WGTContainer container = (WGTContainer)getParent();
		if (container != null) {
			PrdDetail mPrdDetail = (PrdDetail)container.Add(PrdDetail.class);
			mPrdDetail.getdata(new StringBuilder(String.valueOf(prd.listing_id)).toString());
		}
	}
		
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the pay button is handled; a click before loadData has set escId is ignored.
			if (v == mGo2Pay) {
				if (escId != null && !"".equals(escId)) {
					getCombineOrderNumber(escId);
				}
			}
		}
	};
	
	private void setHandler() {
		mGo2Pay.setOnClickListener(onClick);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes straight into the adapter's flattened product list.
				OrderItem prd = (OrderItem)orderDetailAdapter.getItem(position);
				send2PrdDetail(prd);
			}
		});
	}
	
	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = mContext.getResources().getString(R.string.orderDetail_title_com_norvavel_ule_android_lib);
		return data;
	}
}
