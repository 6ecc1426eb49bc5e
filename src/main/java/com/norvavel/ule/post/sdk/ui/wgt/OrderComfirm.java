/*
 * Drives an order-confirmation screen. setData stores the OrderConfirmInfo and fetches the default
 * address. bindAddressInfo then shows that address and requests postage, and a successful postage
 * reply fills in each store's freight, builds or refreshes the list adapter and redraws the
 * totals. Coupon picks and checks arrive through the adapter's callbacks and the container's
 * events, and they change per-store coupon state that loadDataInfo sums. The pay button validates
 * the address and phone, flattens items and coupons into strings, and creates the order; it then
 * chains combine-id and combine-detail requests before opening OrderToPay. The select-coupon,
 * create-order, postage and coupon-check service fields stay non-null while their request runs and
 * are cleared in its callbacks, which keeps a second tap from starting a duplicate request.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingCheckCouponIsValidService.checkCouponValidServiceLinstener;
import com.norvavel.ule.api.service.ShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener;
import com.norvavel.ule.api.service.ShoppingCreatePLOrderService.createPLOrderServiceLinstener;
import com.norvavel.ule.api.service.ShoppingGetDefAddService.GetDefAddServiceLinstener;
import com.norvavel.ule.api.service.ShoppingOrderCombineService.ListOrdersCombineServiceLinstener;
import com.norvavel.ule.api.service.ShoppingOrderPLPostageFeeService.PostageFeeServiceLinstener;
import com.norvavel.ule.api.service.ShoppingSelectCouponInfoService.onSelectCouponInfoServiceLinstener;
import com.norvavel.ule.api.service.ShoppingSendSMSInfoService.SendSMSServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingCheckCouponIsValidService;
import com.norvavel.ule.api.service.android.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingCreatePLOrderService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetDefAddService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderCombineService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderPLPostageFeeService;
import com.norvavel.ule.api.service.android.AsyncShoppingSelectCouponInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingSendSMSInfoService;
import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.common.domain.AddressViewModle;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.CouponInfo;
import com.norvavel.ule.common.domain.OrderCombine;
import com.norvavel.ule.common.domain.OrderConfirmInfo;
import com.norvavel.ule.common.domain.OrderConfirmInfo.CounponState;
import com.norvavel.ule.common.domain.OrderConfirmInfo.itemList;
import com.norvavel.ule.common.domain.PostageFee;
import com.norvavel.ule.common.domain.ResultCoupon;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.SelectCouponInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.domain.createOrderPl;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.sdkcontext.UseTokenType;
import com.norvavel.ule.post.sdk.sdkcontext.onUserToknFailEventListener;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.OrderConfirmAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.OrderConfirmAdapter.onOrderConfirmEvent;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

import java.util.ArrayList;

/**
 * The methodName values name the public methods UleEventEntry and Sent2Back declared below.
 */
@UleEventEntry(methodName = "UleEventEntry")
@Sent2Back(methodName = "Sent2Back")
@Lifestyle(life = 0, refresh = 2, trace = 4)
@HeadFootVisibility(foot = 2, head = 0)
@authenticate(aut = true,save = false)
public class OrderComfirm extends RelativeLayout implements IHeaderHandler {
	public static final String DES = "OrderComfirm";
	WGTContainer mWgtContainer;
	Context mContext;
	/**
	 * Currency prefix read from resources in initView and put in front of both price texts that
	 * loadDataInfo sets.
	 */
	private String RMB;
	private View rootView = null;
	// 用户地址信息控件
	private TextView mUserNameTV;
	private TextView mUserPhoneTV;
	private TextView mUserAddressTV;
	// 用户商品总额信息控件
	private TextView mTotalPrice;
	// 商品优惠价格
	private TextView mReducePrice;
	// 应付款信息
	private TextView mLogisticPrice;
	// 去付款控件
	TextView mGoToPay;
	LinearLayout mUserAddressInfoLLy;
	// 存放要购买商品信息的 数据集合的ListView
	private ListView mOrderListView;// 商品信息数据源
	private OrderConfirmAdapter mOrderConfirmAdapter;
	// 用户地址信息
	Address mAddressInfo;
	// 存储用户的姓名 电话 地址
	private String mUserNameStr = "";
	private String mUserPhoneStr = "";
	private String mUserAddressStr = "";
	/**
	 * Label put before the joined province, city, area and street text in bindAddressInfo.
	 */
	private String mUserAddressPixStr;

	// 键盘宁滴状态
	public static final byte KEYBOARD_STATE_INIT = -1;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_SHOW = -3;
	private boolean mHasInit;
	private boolean mHasKeybord;
	private int mHeight;

	// 对应ListView的HeadView 和FootView
	private View mListViewHear;
	private View mListViewFooter;

	// 用来接收上个界面传过来的OrderConfimInfo 的信息
	OrderConfirmInfo orderInfo;

	// 优惠券信息 参体的券信息之间 分隔符:
	private String mCouponInfo = "";
	/**
	 * Filled by constructIteminfo just before each order creation and passed to the create-order
	 * service as its last argument.
	 */
	private String mItemInfo = "";
	private int DefualtPosition = -1;
	/**
	 * Store groups for the postage request, rebuilt by constructPostageInfo each time postage is
	 * requested.
	 */
	private String mPostageInfo = "";

	String escIds = "";

	// router method
	public void Sent2Back() {
		// Pulls the soft keyboard down before the container moves away from this widget.
		hideSoftKeyword();
	}

	/**
	 * Receives events from the container. Only the address (1543) and coupon (16384) codes change
	 * state; any other code is ignored.
	 */
	public void UleEventEntry(WGTContainer mContainer, UleEvent mEvent) {
		switch (mEvent.Event) {
		// 地址选择完毕 安全的处理
		case 1543: {
			// Marks that an address came back, so onAttachedToWindow shows the loading indicator
			// when this view is attached again; the postage callbacks and the empty-address branch
			// reset the flag.
			isUleEvent = true;
			UleEventAddressInfo addressInfo = (UleEventAddressInfo) mEvent;
			// A chosen address with an empty street ends loading and returns, which leaves the
			// current address and the postage total unchanged.
			if (addressInfo.mAddress.userAddress.equals("")) {
				sdkcontext.endLoading();
				isUleEvent = false;
				return;
			}
			bindAddressInfo(addressInfo.mAddress);

			break;

		}

		/*
		 * 优惠券选择完毕 插入到对应的
		 */
		case 16384:

			// The event carries a store id and a coupon code. The code is stored on the matching
			// store row with state None, so the coupon counts toward the price only after it has
			// been validated.
			UleEventCouponInfo couponInfo = (UleEventCouponInfo) mEvent;

			if (mOrderConfirmAdapter != null) {

				for (int i = 0; i < mOrderConfirmAdapter.getCount(); i++) {
					// The incoming store id is trimmed before comparison and only the first
					// matching row is updated. For example, " 88" matches the row whose storeId is
					// "88".
					if (mOrderConfirmAdapter.getItem(i).storeId
							.equals(couponInfo.storid.trim())) {
						mOrderConfirmAdapter.getItem(i).couponState = CounponState.None;
						mOrderConfirmAdapter.getItem(i).couponInfo = couponInfo.codeInfo;
						mOrderConfirmAdapter.notifyDataSetChanged();
						break;
					}
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Both constructors call initView, which casts the context to Activity, so this widget has to
	 * be created from an Activity context.
	 */
	public OrderComfirm(Context context, AttributeSet attr) {
		super(context, attr);
		initView();

	}

	public OrderComfirm(Context context) {
		super(context);
		initView();

	}

	// 界面初始化 需要初始化的UI变量 邦定到顶层类上
	private void initView() {
		mContext = this.getContext();
		rootView = ((Activity) mContext).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		RMB = mContext.getResources().getString(
				R.string.RMB_character_com_norvavel_ule_android_lib);
		this.inflate(mContext, R.layout.orderconfirm_layout_com_norvavel_ule_android_lib, this);

		mGoToPay = (TextView) this
				.findViewById(R.id.orderConfirm_toPay_tv_com_norvavel_ule_android_lib);

		// 先加载头部的如果用户已经从登陆页面
		if (!new Boolean(sdkcontext.user.isBind)
				&& sdkcontext.user.Phone.length() != 11) {
			// The phone-entry header is inflated only when the user is not bound and the stored
			// phone is not 11 characters long. new Boolean(String) is true only for "true" in any
			// case, so a null isBind also counts as unbound. createPLorder reads this field only
			// in that same case.
			mListViewHear = inflate(mContext,
					R.layout.orderconfirm_header_com_norvavel_ule_android_lib, null);
			mSelfPhoneET = (EditText) mListViewHear
					.findViewById(R.id.orderConfirm_phoneNumbers_et_com_norvavel_ule_android_lib);

		}

		// The footer is always added. It holds the invoice toggle, title field and tip.
		mListViewFooter = inflate(mContext,
				R.layout.orderconfirm_footer_com_norvavel_ule_android_lib, null);
		mInvoiceChooseIMG = (ImageView) mListViewFooter
				.findViewById(R.id.orderConfirmFooter_chooseIcon_img_com_norvavel_ule_android_lib);
		mInvoiceContentET = (EditText) mListViewFooter
				.findViewById(R.id.orderConfirmFooter_invoiceFooter_et_com_norvavel_ule_android_lib);
		mInvoiceTipTV = (TextView) mListViewFooter
				.findViewById(R.id.orderConfirmFooter_invoiceTip_tv_com_norvavel_ule_android_lib);
		// The invoice starts unselected, which matches isNeedInvoid "0" and the null tag that
		// onClick treats as off.
		mInvoiceChooseIMG
				.setImageResource(R.drawable.shopping_order_nochoose_com_norvavel_ule_android_lib);
		mInvoiceContentET.setVisibility(View.GONE);
		mInvoiceTipTV.setVisibility(View.GONE);

		mUserAddressPixStr = mContext
				.getString(R.string.orderConfirm_addressPix_com_norvavel_ule_android_lib);
		mUserNameTV = (TextView) this
				.findViewById(R.id.orderConfirm_rename_tv_com_norvavel_ule_android_lib);
		mUserPhoneTV = (TextView) this
				.findViewById(R.id.orderConfirm_rephone_tv_com_norvavel_ule_android_lib);
		mUserAddressTV = (TextView) this
				.findViewById(R.id.orderConfirm_reAddress_tv_com_norvavel_ule_android_lib);

		mUserAddressInfoLLy = (LinearLayout) this
				.findViewById(R.id.orderConfirm_addressTotal_lly_com_norvavel_ule_android_lib);

		mTotalPrice = (TextView) this
				.findViewById(R.id.orderConfirm_totalPrice_tv_com_norvavel_ule_android_lib);

		mReducePrice = (TextView) this
				.findViewById(R.id.orderconfirm_reduce_tv_com_norvavel_ule_android_lib);

		mOrderListView = (ListView) this
				.findViewById(R.id.orderConfirm_listView_com_norvavel_ule_android_lib);

		mLogisticPrice = (TextView) this
				.findViewById(R.id.orderconfirm_logistic_tv_com_norvavel_ule_android_lib);

		// Lets focusable widgets inside list rows take focus, including the EditTexts in the
		// header and footer, which the list treats as rows.
		mOrderListView.setItemsCanFocus(true);
		// The header is added only when initView inflated it; the footer is added unconditionally.
		if (mListViewHear != null)
			mOrderListView.addHeaderView(mListViewHear);
		mOrderListView.addFooterView(mListViewFooter);

		// Must run after the address row, pay button and invoice icon have been found, because
		// setHandler attaches listeners to each of them.
		setHandler();

	}

	// 装载订单信息
	final void LoadOrderInfo() {
		// Called after postage has been applied, so the totals already include freight. The
		// adapter is built only once, over orderInfo.orderInfo; later calls just notify it that
		// the rows changed.
		loadDataInfo(orderInfo);
		if (mOrderConfirmAdapter == null) {
			// The adapter holds the same orderInfo.orderInfo list, so coupon and freight changes
			// made here on those orders show after notifyDataSetChanged.
			mOrderConfirmAdapter = new OrderConfirmAdapter(mContext, 0,
					orderInfo.orderInfo);
			mOrderListView.setAdapter(mOrderConfirmAdapter);

			// 邦定订单 处理方法
			mOrderConfirmAdapter
					.setOnOrderConfirmEvent(new onOrderConfirmEvent() {

						@Override
						public void onSelectCoupon(OrderConfirmInfo.orderInfo o) {
							getSelectCouponInfo(o);
						}

						@Override
						public void onCheckCouponInfo(
								OrderConfirmInfo.orderInfo o, String couponInfo) {
							checkCouponIsValid(o, couponInfo);
						}

						@Override
						public void onRefreshCouponInfo() {
							// The adapter asks for a redraw after it changes coupon state, and the
							// totals are recomputed from orderInfo.
							loadDataInfo(orderInfo);
						}

					});
		} else {
			mOrderConfirmAdapter.notifyDataSetChanged();
		}
		// Records the province the current postage was fetched for. getLogisticInfo compares a
		// later address against this value to decide whether to ask for postage again.
		mOrderConfirmAdapter.mProviceId = mAddressInfo.provinceId;

	}

	/*
	 * Handler 点击处理方法
	 */
	AsyncShoppingSelectCouponInfoService mSelectCoupon;

	private View.OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The container is cached on the first click. sendCreateOrderInfo2Person needs it, and
			// a pay click always passes through here first.
			if (mWgtContainer == null)
				mWgtContainer = (WGTContainer) getParent();
			if (v == mUserAddressInfoLLy) {
				openAddressList();
				return;

			}
			if (v == mGoToPay) {
				createPLorder();
			} else if (v == mInvoiceChooseIMG) {
				// The icon's tag holds the toggle state. A null or false tag switches the invoice
				// on, and true switches it off.
				Boolean tag = (Boolean) v.getTag();
				if (tag == null || !tag) {
					v.setTag(true);
					chooseInvoice(true);
				} else {
					v.setTag(false);
					chooseInvoice(false);
				}

			}
		}
	};
	// 创建订单接口
	AsyncShoppingCreatePLOrderService mCreatePLOrder = null;

	// 发票处理方法 0 表示不要发票 1 表示 要发票
	private String isNeedInvoid = "0";
	// 发票抬头信息

	private String inVoiceTitle = "";

	private String transType = "3";
	private TextView mInvoiceTipTV;
	private EditText mInvoiceContentET;
	ImageView mInvoiceChooseIMG;

	// 选中发票 二选一
	final void chooseInvoice(boolean isSelect) {
		// Keeps isNeedInvoid, the icon and the visibility of the title field and tip in step.
		// Switching off also clears inVoiceTitle, so an old title is never sent.
		if (isSelect) {
			isNeedInvoid = "1";
			mInvoiceChooseIMG
					.setImageResource(R.drawable.shopping_order_choose_com_norvavel_ule_android_lib);
			mInvoiceContentET.setVisibility(View.VISIBLE);
			mInvoiceTipTV.setVisibility(View.VISIBLE);

		} else {
			isNeedInvoid = "0";
			mInvoiceChooseIMG
					.setImageResource(R.drawable.shopping_order_nochoose_com_norvavel_ule_android_lib);
			mInvoiceContentET.setVisibility(View.GONE);
			mInvoiceTipTV.setVisibility(View.GONE);
			inVoiceTitle = "";
		}
	}

	// 优惠券选择接口异步调用服务
	final void getSelectCouponInfo(final OrderConfirmInfo.orderInfo info) {
		// Only one coupon lookup runs at a time. A tap while mSelectCoupon is non-null is ignored,
		// and both callbacks reset it to null.
		if (mSelectCoupon == null) {
			constructSelectCouponInfo(info);
			mSelectCoupon = new AsyncShoppingSelectCouponInfoService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo,
					"orderconfirm&msgid=", sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(),
					mSelectCouponInfo);
			mSelectCoupon
					.setOnSelectCouponInfoServiceLinstener(new onSelectCouponInfoServiceLinstener() {

						@Override
						public void Success(httptaskresult op,
								SelectCouponInfo selectCouponInfo) {
							sdkcontext.endLoading();
							mSelectCoupon = null;
							// A successful reply with at least one store entry and at least one
							// coupon in the first entry opens the coupon list. A success with no
							// coupons shows a "no coupons for this store" toast, any other code
							// shows the server message, and a null reply only ends loading.
							if (selectCouponInfo != null&& selectCouponInfo.returnCode == 0&& selectCouponInfo.couponInfoArray.size() > 0&& selectCouponInfo.couponInfoArray.get(0).couponArray.size() > 0) {
								send2CouponList(selectCouponInfo.couponInfoArray.get(0).couponArray);
							} else if (selectCouponInfo != null&& selectCouponInfo.returnCode == 0&& (selectCouponInfo.couponInfoArray.size() == 0|| selectCouponInfo.couponInfoArray.get(0).couponArray.size() == 0)) {
								sdkcontext.openToast(mContext,"没有对应该店铺下的优惠劵!");
							} else if (selectCouponInfo != null) {
								sdkcontext.openToast(mContext,selectCouponInfo.returnMessage);
							}
						}

						@Override
						public void Start(httptaskresult op) {
							sdkcontext.startLoading(mContext);
						}

						@Override
						public void Failure(httptaskresult op) {
							sdkcontext.endLoading();
							mSelectCoupon = null;
						}
					});
			try {
				mSelectCoupon.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 送优惠券查询结果到优惠券选择界面的方法
	final void send2CouponList(final ArrayList list) {
		// Copies each raw element, cast to SelectCouponInfo.couponList, into a CouponInfo; the
		// coupon code becomes CouponInfo.code. The CouponList widget is opened only when at least
		// one coupon was copied and a parent container exists.
		ArrayList<CouponInfo> couponlist = new ArrayList<CouponInfo>();
		for (int i = 0; i < list.size(); i++) {
			SelectCouponInfo.couponList items = (SelectCouponInfo.couponList) list.get(i);
			CouponInfo info = new CouponInfo();
			info.activeDate = items.activeDate;
			info.amount = items.amount;
			info.code = items.couponCode;
			info.expiredDate = items.expiredDate;
			info.id = items.id;
			info.status = items.status;
			info.storeID = items.storeId;
			info.couponDesc = items.couponDesc;
			couponlist.add(info);

		}
		if (!couponlist.isEmpty()) {
			WGTContainer mWgtContainer = (WGTContainer) getParent();
			if (mWgtContainer != null) {
				CouponList mCouponList = (CouponList) mWgtContainer
						.Add(CouponList.class);
				if (mCouponList != null)
					mCouponList.setPay(couponlist, true);

			}
		}
	}

	// 创建订单
	final void createPLorder() {

		// 先判断地址信息是否完整
		if (mAddressInfo == null
				|| mAddressInfo.userName == null
				|| "".equals(mAddressInfo.userName)) {
			// No request is made without an address carrying a user name. A missing address and an
			// empty name both stop here.
			sdkcontext.openToast(mContext, "请填写正确的用户信息!");
			return;
		}

		// For an unbound user, the stored phone is used if it has 11 characters; otherwise the
		// header field must hold exactly 11 characters. For a bound user, mUserSelfPhone is
		// cleared, and sendSMSToUser later skips the SMS when it is empty.
		if (!new Boolean(sdkcontext.user.isBind)) {
			if (sdkcontext.user.Phone != null && sdkcontext.user.Phone.length() ==11) {
				mUserSelfPhone = sdkcontext.user.Phone;
			} else if( mSelfPhoneET != null){
				mUserSelfPhone = mSelfPhoneET.getText().toString();
				if (mUserSelfPhone == null || mUserSelfPhone.length() != 11) {
					sdkcontext.openToast(mContext, "请先输入您自己正确的手机号!");
					mUserSelfPhone = "";
					return;
				}
			}
		} else {
			mUserSelfPhone = "";
		}

		// Items and coupons are flattened from orderInfo right before the request, so every coupon
		// validated up to this point is included.
		constructIteminfo();
		constructCouponInfo();

		// The invoice title is read from the footer field only while the invoice is selected.
		if (isNeedInvoid.equals("1")) {
			inVoiceTitle = mInvoiceContentET.getText().toString();
		} else {
			inVoiceTitle = "";
		}

		// 构建商品信息
		if (mItemInfo.equals("")) {
			sdkcontext.openToast(mContext, "订单无效!");
		}
		// A pay session id is created on demand before the first order request and then reused by
		// later requests.
		if (sdkcontext.PAY_SESSION_ID == null) {
			sdkcontext.initPaySessionId();
		}
		if (mCreatePLOrder == null) {
			mCreatePLOrder = new AsyncShoppingCreatePLOrderService(
					sdkcontext.config.SERVER_ULE,
					sdkcontext.appinfo,
					sdkcontext.user,
					sdkcontext.device.deviceInfo,
					"orderconfirm&msgid=",
					sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(),
					mAddressInfo,
					isNeedInvoid,
					"",
					inVoiceTitle,
					transType,
					sdkcontext.PAY_SESSION_ID,
					"",
					mCouponInfo,
					"yzyj",
					mItemInfo);
			mCreatePLOrder
					.oncreatePLOrderServiceLinstener(new createPLOrderServiceLinstener() {

						@Override
						public void Success(httptaskresult op,
								createOrderPl result) {
							// On success with at least one order, loading is left on; the
							// combine-detail callback or a failure further along the chain ends
							// it. Any other reply shows the message in a dialog and ends loading.
							if (result != null && result.returnCode == 0
									&& result.orderArray.size() > 0) {

								mCreatePLOrder = null;
								// 这个时候才去发短信 保存用户的基本信息
								send2OrderToPay(result.orderArray);
								sendSMSToUser();

							} else {
								sdkcontext.openOptionsDialogTip(mContext,mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),result != null ? result.returnMessage : "");
								sdkcontext.endLoading();
								mCreatePLOrder = null;
							}
						}

						@Override
						public void Start(httptaskresult op) {
							sdkcontext.startLoading(mContext);
						}

						@Override
						public void Failure(httptaskresult op) {
							sdkcontext.endLoading();
							mCreatePLOrder = null;
						}
					});
			try {
				mCreatePLOrder.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 构造商品信息串 格式为：商品id1:商品数量1,商品id2:商品数量2
	private void constructIteminfo() {
		// Produces "itemId:itemNum" pairs joined by commas and drops the trailing comma. Items
		// (101, 2) and (205, 1) give "101:2,205:1", and an order with no items gives "".
		mItemInfo = "";
		StringBuilder builder = new StringBuilder("");
		for (int i = 0; i < orderInfo.orderInfo.size(); i++) {
			for (int j = 0; j < orderInfo.orderInfo.get(i).itemList.size(); j++) {
				itemList item = orderInfo.orderInfo.get(i).itemList.get(j);
				builder.append(item.itemId + ":" + item.itemNum + ",");
			}
		}
		mItemInfo = builder.toString().equals("") ? ""
				: builder.toString().substring(0, builder.toString().length() - 1);

	}

	// 构建优惠劵信息
	private void constructCouponInfo() {
		// Only stores whose coupon state is Success are included, each as "storeId:couponCode",
		// joined by commas. Stores 7 and 9 with validated coupons A1 and B2 give "7:A1,9:B2".
		mCouponInfo = "";
		StringBuilder builder = new StringBuilder("");
		for (int i = 0; i < orderInfo.orderInfo.size(); i++) {
			if (orderInfo.orderInfo.get(i).couponState == CounponState.Success) {
				builder.append(orderInfo.orderInfo.get(i).storeId + ":"
						+ orderInfo.orderInfo.get(i).couponInfo + ",");
			}
		}
		mCouponInfo = builder.toString().equals("") ? ""
				: builder.toString().substring(0, builder.toString().length() - 1);
	}

	// 绑定地址信息方法 当获取默认地址或者用户选择地址的时候调用该方法
	final void bindAddressInfo(Address addressInfo) {
		// The address is stored before the check, so an address with no name still replaces the
		// previous one, with blank texts. createPLorder then rejects it.
		mAddressInfo = addressInfo;
		if (addressInfo.userName != null && !"".equals(addressInfo.userName)) {
			mUserNameStr = addressInfo.userName;
			mUserPhoneStr = addressInfo.phoneNumber;
			// The shown text is the label, then the province and its suffix, then city, area and
			// street. Province "北京" gets the suffix "市".
			mUserAddressStr = mUserAddressPixStr + addressInfo.provinceName
					+ getProvinceName(addressInfo.provinceName)
					+ addressInfo.cityName + addressInfo.areaName
					+ addressInfo.userAddress;
			mUserAddressTV.setText(mUserAddressStr);
			mUserNameTV.setText(mUserNameStr);
			mUserPhoneTV.setText(mUserPhoneStr);
			// A named address leads to a postage request, which may be skipped if the province has
			// not changed.
			getLogisticInfo();
		} else { // 没有有效地址时清空显示
			mUserAddressTV.setText("");
			mUserNameTV.setText("");
			mUserPhoneTV.setText("");
			mUserNameStr = "";
			mUserPhoneStr = "";
			mUserAddressStr = "";
			// Ends loading here because no postage request will be made to end it.
			sdkcontext.endLoading();// 这个与服务里面是相呼应的
		}
	}

	// 根据省名称补全后缀 地址支持自治区 或者直辖市一些属性
	private String[] auto_area = { "广西", "内蒙古", "新疆", "西藏", "宁夏" };
	private String[] big_city = { "上海", "北京", "天津", "重庆" };

	/**
	 * Returns "自治区" for the names in auto_area, "市" for those in big_city, and "省" for anything
	 * else. The name must match the array entry exactly.
	 */
	private String getProvinceName(String currentProviceName) {
		String name = "省";
		for (String area : auto_area) {
			if (area.equals(currentProviceName)) {
				name = "自治区";
				return name;
			}
		}
		for (String city : big_city) {
			if (city.equals(currentProviceName)) {
				name = "市";
				return name;
			}
		}
		return name;
	}

	// 装载默认地址信息
	final void loadDefaultUserAddress() {
		// A token-error reply queues a listener that calls this method again, switches a cached
		// token to NoCache, and starts login or registration. The retry is left to whoever drains
		// listQueue.
		AsyncShoppingGetDefAddService getDefaultAddress = new AsyncShoppingGetDefAddService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"orderconfirm&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID);
		getDefaultAddress
				.setGetDefAddServiceLinstener(new GetDefAddServiceLinstener() {

					@Override
					public void Success(httptaskresult op,
							AddressViewModle addressInfo) {
						if (addressInfo != null
								&& addressInfo.returnCode == 0
								&& addressInfo.addressInfo != null) {
							// A valid address goes through bindAddressInfo, which leads on to
							// postage and then the list.
							bindAddressInfo(addressInfo.addressInfo);
						} else if (addressInfo != null
								&& addressInfo.returnCode == sdkcontext.ErrorUserToken) {
							if (sdkcontext.currentTokenType == UseTokenType.Cache)
								sdkcontext.currentTokenType = UseTokenType.NoCache; // 进行重新缓存的操作
							sdkcontext.listQueue.add(new onUserToknFailEventListener() {

										@Override
										public void onUserTokenFailEvent() {
											loadDefaultUserAddress();
										}
									});
							sdkcontext.loginOrRegister(sdkcontext.POSTUID);

						} else { // 用户地址还是不能加载出来
							sdkcontext.endLoading();
							// With no address, createPLorder refuses the order until the user
							// picks one.
							mAddressInfo = null;
							sdkcontext
									.openToast(mContext, "未获取到您的收获地址，请重新尝试");
						}
					}

					@Override
					public void Start(httptaskresult op) {
						sdkcontext.startLoading(mContext);
					}

					@Override
					public void Failure(httptaskresult op) {
						sdkcontext.endLoading();
					}
				});
		try {
			getDefaultAddress.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the AddressList widget. Its result comes back through UleEventEntry as event 1543.
	 */
	final void openAddressList() {
		WGTContainer mWgtContainer = (WGTContainer) getParent();
		if (mWgtContainer != null) {
			mWgtContainer.Add(AddressList.class);
		}
	}

	/*
	 * 刷新购物车的数量
	 */
	private void refreshCartNumber() {
		// Broadcasts event 1025 through the parent container and does nothing when this view has
		// no parent.
		WGTContainer mWgtContainer = (WGTContainer) getParent();
		if (mWgtContainer != null) {
			UleEvent mEvent = new UleEvent(1025);
			mWgtContainer.dispatchUleEvent(mEvent);
		}
	}

	/*
	 * 消息处理处理的方法 数据的发送到ordertoPay 界面 目标方法。
	 */
	final void send2OrderToPay(ArrayList data) {
		// 获取id 并通过UlEvent 通知Person界面 更新订单数量
		String escIds = getEscIds(data);
		// Runs only after a successful order creation. It refreshes the cart count, notifies
		// Personal and then asks for the combined order, which leaves loading on until the
		// combine-detail reply.
		if ("".equals(escIds)) { // 表示获取订单信息失败
			sdkcontext.endLoading();
			sdkcontext.openToast(mContext, "订单信息失败!");
		} else {
			refreshCartNumber();
			sendCreateOrderInfo2Person(data);
			getCombineOrderNumber(escIds); // 选择接下来需要加载的界面接口
		}
	}

	/**
	 * Phone used for the post-order SMS and saved into the user record. It is empty for bound
	 * users and after a rejected phone entry.
	 */
	private String mUserSelfPhone = "";
	private EditText mSelfPhoneET;

	/**
	 * Replaces the global user with a copy of it whose Phone is mUserSelfPhone, whose createTime
	 * is the current time and whose isBind is the given string. The old preferences under POSTUID
	 * are removed before the new user is saved.
	 */
	final void saveUser(String isBind) {

		sdkcontext.removeSharedPreferences(sdkcontext.POSTUID);
		UserInfo mUser = new UserInfo();
		mUser.cpwd = sdkcontext.user.cpwd;
		mUser.createTime = System.currentTimeMillis();
		mUser.gender = sdkcontext.user.gender;
		mUser.isBind = isBind;
		mUser.mobileValidateCode = sdkcontext.user.mobileValidateCode;
		mUser.Phone = mUserSelfPhone;
		mUser.pwd = sdkcontext.user.pwd;
		mUser.userEmail = sdkcontext.user.userEmail;
		mUser.userID = sdkcontext.user.userID;
		mUser.userMobile = sdkcontext.user.userMobile;
		mUser.userName = sdkcontext.user.userName;
		mUser.userToken = sdkcontext.user.userToken;

		sdkcontext.user = mUser;
		sdkcontext.saveUser(sdkcontext.POSTUID);

	}

	// 异步发送短信服务 保存用户信息服务 send sms
	private AsyncShoppingSendSMSInfoService mSendSMS;

	/**
	 * Runs only when a self phone was collected. A reply with code 0 saves the user as unbound
	 * ("false"), and any other reply saves it as bound ("true"); a transport failure saves
	 * nothing.
	 */
	final void sendSMSToUser() {
		if (!mUserSelfPhone.equals("")) {
			mSendSMS = new AsyncShoppingSendSMSInfoService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo,
					"orderconfirm&msgid=", sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(),
					mUserSelfPhone, sdkcontext.POSTUID, "yzyj");
			mSendSMS.onSendSMSServiceLinstener(new SendSMSServiceLinstener() {

				@Override
				public void Success(httptaskresult op, ResultViewModle result) {
					if (result != null && result.returnCode == 0) {
						saveUser("false");
					} else {
						saveUser("true");
					}

				}

				@Override
				public void Start(httptaskresult op) {

				}

				@Override
				public void Failure(httptaskresult op) {

				}
			});
			try {
				mSendSMS.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins esc_orderid values with commas and cuts the last character. Orders 11 and 12 give
	 * "11,12". The caller passes only non-empty order lists.
	 */
	private String getEscIds(ArrayList datas) {
		StringBuilder buider = new StringBuilder("");
		for (int i = 0; i < datas.size(); i++) {
			createOrderPl.order oic = (createOrderPl.order) datas.get(i);
			buider.append(oic.esc_orderid + ",");
		}
		return buider.toString().substring(0, buider.length() - 1);
	}

	// 异步请求服务获取组合订单的id
	private void getCombineOrderNumber(String escIds) {
		// The first of two chained requests: the comma-joined ids are exchanged for one combined
		// order id, which is then passed to getCombineOrderInfoDetail.
		AsyncShoppingOrderCombineService combineIds = new AsyncShoppingOrderCombineService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), escIds);
		combineIds
				.setOnListOrdersCombineServiceLinstener(new ListOrdersCombineServiceLinstener() {

					@Override
					public void Success(httptaskresult op,
							OrderCombine resultOrder) {
						if (resultOrder != null && resultOrder.returnCode == 0) {
							// On success the chain goes on to the detail request. A null reply
							// shows an empty toast and ends loading.
							getCombineOrderInfoDetail(resultOrder.combinOrderId);
						} else {
							sdkcontext.endLoading();
							sdkcontext.openToast(mContext,
									resultOrder != null ? resultOrder.returnMessage : "");
						}
					}

					@Override
					public void Start(httptaskresult op) {

					}

					@Override
					public void Failure(httptaskresult op) {
						sdkcontext.endLoading();
					}
				});

		try {
			combineIds.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 异步请求服务获取组合订单的具体信息
	final void getCombineOrderInfoDetail(String combineOrderNum) {
		// The last request in the chain. Both callbacks end the loading that the create-order
		// Start began, and a successful reply opens the payment screen.
		AsyncShoppingCheckOrderCombineInfoService combineInfo = new AsyncShoppingCheckOrderCombineInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), combineOrderNum);
		combineInfo
				.setOnCheckCombineOrderDetailServiceLinstener(new CheckCombineOrderDetailServiceLinstener() {

					@Override
					public void Success(httptaskresult op,
							CombinOrderInfo result) {
						sdkcontext.endLoading();
						if (result != null && result.returnCode == 0) {
							send2OrderToPayLayout(result);
						} else if (result != null) {
							sdkcontext.openToast(mContext, result.returnMessage);
						}
					}

					@Override
					public void Start(httptaskresult op) {

					}

					@Override
					public void Failure(httptaskresult op) {
						sdkcontext.endLoading();
					}
				});
		try {
			combineInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跳转到 待付款界面 参数
	final void send2OrderToPayLayout(CombinOrderInfo order) {
		// OrderToPay is created by the container, event 3073 is broadcast with this class name,
		// and only after that does the new widget receive the combined order data.
		WGTContainer mWgt = (WGTContainer) getParent();
		if (mWgt != null) {
			OrderToPay orderPay = (OrderToPay) mWgt.Add(OrderToPay.class);
			if (orderPay != null) {
				mWgt.dispatchUleEvent(new UleEventWGT(3073, this.getClass().getName()));
				orderPay.setData(order);
			}
		}
	}

	/*
	 * 发送订单数据到Personal data 结构封装在订单返回信息上。
	 */
	private void sendCreateOrderInfo2Person(ArrayList data) {
		// Sends Personal an unpaid-order increase equal to the number of created orders, then a
		// second event 20480 also aimed at Personal. Both need the container cached by onClick.
		if (data.size() > 0 && mWgtContainer != null) {
			UleEventPersonOrderInfo uleEvent = new UleEventPersonOrderInfo(
					4610);
			uleEvent.wgtclass = Personal.class.getName();
			uleEvent.addUnpaid = data.size();
			mWgtContainer.dispatchUleEvent(uleEvent);
			UleEvent Top2Person = new UleEvent(
					20480);
			Top2Person.wgtclass = Personal.class.getName();
			mWgtContainer.dispatchUleEvent(Top2Person);

		}
	}

	/**
	 * Clears focus from the focused view on every key event before the input method sees it.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		final InputMethodManager imm = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		((Activity) (OrderComfirm.this.getContext())).getCurrentFocus()
				.clearFocus();

		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * The keyboard is hidden using the focused view's window token, and only when both that view
	 * and the input manager exist. This view's own focus is cleared in every case.
	 */
	private void hideSoftKeyword() {
		final InputMethodManager imm = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View localView = ((Activity) (OrderComfirm.this.getContext()))
				.getCurrentFocus();
		if ((imm != null) && (localView != null)) {
			imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
		this.clearFocus();
	}

	// 装载界面信息
	final void loadDataInfo(OrderConfirmInfo oriInfo) {
		// 先去合计优惠的信息
		loadCouponPrice(oriInfo);
		// Freight is folded into mPostageTotalPrice with String2Double.sub in loadPostageinfo, and
		// here that total is the second argument of another sub. The coupon sum is then subtracted
		// from the result before it is formatted.
		String realPrice = new String(String2Double.sub(oriInfo.totalPrice,
				mPostageTotalPrice)
				+ "");
		UleLog.debug(this.toString(), "totalprice logistic :"
				+ mPostageTotalPrice);
		mTotalPrice.setText(RMB
				+ StringHelper.priceformat.format(String2Double.sub(realPrice,
						mCouponPrice)));

		// The reduced-price text shows prePrice exactly as given and does not include coupons.
		mReducePrice.setText(RMB
				+ StringHelper.priceformat.format(new Double(oriInfo.prePrice)));
		return;
	}

	/**
	 * The sum of validated coupon amounts, recomputed from zero by loadCouponPrice on each redraw.
	 */
	private String mCouponPrice = "0";
	/**
	 * Set by loadPostageinfo and read by loadDataInfo. It stays "0" until a postage reply has been
	 * applied.
	 */
	private String mPostageTotalPrice = "0";

	/**
	 * Adds couponPrice only for orders in the Success state. For example, two validated coupons of
	 * 5 and 3 give a sum of 8.
	 */
	private void loadCouponPrice(OrderConfirmInfo oriInfo) {
		mCouponPrice = "0";
		for (OrderConfirmInfo.orderInfo order : oriInfo.orderInfo) {
			if (order.couponState == CounponState.Success) {
				mCouponPrice = String2Double.sum(mCouponPrice,
						order.couponPrice) + "";
			}
		}
	}

	/*
	 * 构造挂号以及邮费 获取有效的挂号费用信息 去获取
	 */
	final void loadPostageinfo(PostageFee postageInfo) {
		// Each freight entry is matched by storeId to the first order with that store. That
		// order's freightAmount is overwritten, and the amount is folded into the running total. A
		// freight entry whose store has no order is ignored.
		mPostageTotalPrice = "0";
		for (int i = 0; i < postageInfo.freightArray.size(); i++) {
			for (int k = 0; k < orderInfo.orderInfo.size(); k++) {
				OrderConfirmInfo.orderInfo order = orderInfo.orderInfo.get(k);
				if (order.storeId
						.equals(postageInfo.freightArray.get(i).storeId)) {
					order.freightAmount = postageInfo.freightArray.get(i).freightAmount;
					mPostageTotalPrice = String2Double.sub(
							mPostageTotalPrice,
							postageInfo.freightArray.get(i).freightAmount)
							+ "";
					break;
				}

			}
		}

	}

	/*
	 * 绑定点击监听事件
	 */
	private void setHandler() {
		// All three widgets share the single onClick listener, which tells them apart by identity.
		mUserAddressInfoLLy.setOnClickListener(onClick);
		mGoToPay.setOnClickListener(onClick);
		mInvoiceChooseIMG.setOnClickListener(onClick);
	}

	private String mSelectCouponInfo = "";

	/**
	 * Format is storeId#, then "storeId:itemId:itemNum:itemSalePrice" for each item, separated by
	 * commas and ended by ";". Store S1 with items (A,2,9.9) and (B,1,5) gives
	 * "S1#S1:A:2:9.9,S1:B:1:5;".
	 */
	private void constructSelectCouponInfo(OrderConfirmInfo.orderInfo order) {
		mSelectCouponInfo = "";
		// 构造方式为 店铺id#店铺id:商品id:商品数量:商品价格,...;

		StringBuilder Builder = new StringBuilder("");
		Builder.append(order.storeId + "#");
		for (int i = 0; i < order.itemList.size(); i++) {
			OrderConfirmInfo.itemList item = order.itemList.get(i);
			Builder.append(order.storeId + ":" + item.itemId + ":"
					+ item.itemNum + ":" + item.itemSalePrice);
			if (i == order.itemList.size() - 1) {
				Builder.append(";");
			} else {
				Builder.append(",");
			}
		}
		mSelectCouponInfo = Builder.toString();
	}

	// 覆盖header 设置字段后
	@Override
	public HeaderData HeaderData() {
		// Supplies the header title text from resources.
		HeaderData headerData = new HeaderData();

		headerData.title = mContext
				.getResources()
				.getString(R.string.orderConfirm_title_com_norvavel_ule_android_lib);
		return headerData;
	}

	/**
	 * Set when an address event arrives and cleared by the postage callbacks, by a skipped postage
	 * request and by the next attach.
	 */
	boolean isUleEvent;

	// 从全局的返回函数中可以获得的一些信息
	@Override
	protected void onAttachedToWindow() {
		// Shows loading when attaching right after an address was chosen. The postage reply or the
		// empty-address branch then ends it.
		if (isUleEvent)
			sdkcontext.startLoading(mContext);
		isUleEvent = false;
		super.onAttachedToWindow();
	}

	// 邮费查询服务接口
	AsyncShoppingOrderPLPostageFeeService mPostageFee;

	/**
	 * Skips the request when the adapter already exists and the recorded province equals the new
	 * one. Example: after postage for province 31, picking another address in 31 only clears
	 * isUleEvent; picking province 32 sends a new request.
	 */
	private void getLogisticInfo() {
		// 省份未变化时不重新请求邮费
		if (mOrderConfirmAdapter == null
				|| mAddressInfo.userName.equals("")
				|| mOrderConfirmAdapter.mProviceId.equals("")
				|| !mOrderConfirmAdapter.mProviceId
						.equals(mAddressInfo.provinceId)) {
			constructPostageInfo();
		} else {
			isUleEvent = false;
			return;
		}

		// This second check allows only one postage request at a time and requires a named
		// address.
		if (mPostageFee == null
				&& (mAddressInfo != null && !mAddressInfo.userName.equals(""))) {
			mPostageFee = new AsyncShoppingOrderPLPostageFeeService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo,
					"paidorderlist&msgid=", sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(),
					mPostageInfo, mAddressInfo.provinceName);
			mPostageFee
					.onPostageFeeServiceLinstener(new PostageFeeServiceLinstener() {

						@Override
						public void Success(httptaskresult op,
								PostageFee postagefee) {
							// Only a reply with code 0 updates freight and the list. Every reply
							// ends loading and frees mPostageFee for the next request.
							isUleEvent = false;
							if (postagefee != null
									&& postagefee.returnCode == 0) {
								loadPostageinfo(postagefee);
								LoadOrderInfo();
							}
							mPostageFee = null;
							sdkcontext.endLoading();
						}

						@Override
						public void Start(httptaskresult op) {

						}

						@Override
						public void Failure(httptaskresult op) {
							sdkcontext.endLoading();
							mPostageFee = null;
							isUleEvent = false;
						}
					});
			try {
				mPostageFee.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 异步校验券是否可用
	AsyncShoppingCheckCouponIsValidService mCheckCoupon;

	// 重数据里面获得店铺组为参数的字符串
	private void constructPostageInfo() {
		// Builds "storeId#merchantId#shopItem" for each store, separated by ";", with the trailing
		// ";" removed.
		mPostageInfo = "";
		StringBuilder Builder = new StringBuilder("");
		for (int i = 0; i < orderInfo.orderInfo.size(); i++) {

			OrderConfirmInfo.orderInfo or = orderInfo.orderInfo.get(i);
			Builder.append(or.storeId + "#" + or.merchantId + "#"
					+ or.shopItem + ";");
		}
		mPostageInfo = Builder.toString().equals("") ? "" : Builder.toString()
				.substring(0, Builder.toString().length() - 1);
	}

	// 验证优惠券信息
	String mCouponValidInfo = "";

	/**
	 * Runs when the adapter asks for a coupon check. A code already used on a validated store is
	 * rejected locally without any request. Otherwise the store's items are sent with the code,
	 * and only one check runs at a time.
	 */
	final void checkCouponIsValid(final OrderConfirmInfo.orderInfo o,
			final String couponInfo) {
		if (mCheckCoupon == null) {
			if (checkCouponIsRepetition(o, couponInfo)) {
				mCheckCoupon = null;
				sdkcontext.openToast(mContext, "优惠劵不能重复使用");
				loadDataInfo(orderInfo);
			} else {
				constructCouponValidInfo(o);
				mCheckCoupon = new AsyncShoppingCheckCouponIsValidService(
						sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
						sdkcontext.user, sdkcontext.device.deviceInfo,
						"orderconfirm&msgid=", sdkcontext.config.marketId,
						sdkcontext.device.deviceInfo.deviceinfojson(),
						mCouponValidInfo, couponInfo);
				mCheckCoupon
						.setcheckCouponValidServiceLinstener(new checkCouponValidServiceLinstener() {

							@Override
							public void Success(httptaskresult op,
									ResultCoupon coupon) {
								sdkcontext.endLoading();
								mCouponValidInfo = "";
								mCheckCoupon = null;
								if (coupon != null && coupon.returnCode == 0) {
									if(coupon.couponList.size()>0){
										// The coupon becomes Success with the returned amount only
										// when the first entry's status is "1". Any other status
										// leaves the order's coupon state as it was and shows no
										// toast.
										if (coupon.couponList.get(0).status.equals("1")) { // 这里表示有效
											o.couponInfo = couponInfo;
											o.couponState = CounponState.Success;
											o.couponPrice = coupon.couponList.get(0).amount;
											sdkcontext.openToast(mContext, "优惠劵可用");
											loadDataInfo(orderInfo);
										}
									}
									else{
										// A success reply that lists no coupons marks the code
										// Failure with amount "0" and redraws the totals.
										o.couponInfo = couponInfo;
										o.couponState = CounponState.Failure;
										o.couponPrice = "0";
										sdkcontext.openToast(mContext, "优惠劵不可用");
										loadDataInfo(orderInfo);
									}
									
								} else {
									// A null reply or a non-zero code also marks Failure with
									// amount "0".
									o.couponPrice = "0";
									o.couponInfo = couponInfo;
									o.couponState = CounponState.Failure;
									sdkcontext.openToast(mContext, "优惠劵不可用");
									loadDataInfo(orderInfo);
								}

							}

							@Override
							public void Start(httptaskresult op) {
								sdkcontext.startLoading(mContext);
							}

							@Override
							public void Failure(httptaskresult op) {
								// A transport failure resets the coupon to None with amount "0"
								// and shows the no-network message. The totals are not redrawn
								// here.
								sdkcontext.endLoading();
								mCouponValidInfo = "";
								mCheckCoupon = null;
								o.couponPrice = "0";
								o.couponInfo = couponInfo;
								o.couponState = CounponState.None;
								sdkcontext
										.openToast(
												mContext,
												mContext.getResources()
														.getString(
																R.string.no_net_com_norvavel_ule_android_lib));

							}
						});
				try {
					mCheckCoupon.getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * The coupon code is compared, ignoring case, against every order already in the Success
	 * state, including the order being checked. On a match the given order is set to Failure with
	 * amount "0" and true is returned.
	 */
	private boolean checkCouponIsRepetition(OrderConfirmInfo.orderInfo info,
			String curCouponInfo) {
		if (orderInfo != null) {
			for (OrderConfirmInfo.orderInfo items : orderInfo.orderInfo) {
				if (items.couponState == CounponState.Success) { // 表示已经被使用
																	// 所以接下来该条不能使用该优惠劵。
					if (!items.couponInfo.equals("")
							&& items.couponInfo
									.equalsIgnoreCase(curCouponInfo)) {
						info.couponPrice = "0";
						info.couponState = CounponState.Failure;
						info.couponInfo = curCouponInfo;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Format is "storeId:itemId:itemNum:itemSalePrice" for each item, joined by commas with no
	 * store prefix. It is cleared in both check callbacks after use.
	 */
	private void constructCouponValidInfo(OrderConfirmInfo.orderInfo order) {
		// 构造方式为 店铺id:商品id:商品数量:商品价格,...
		StringBuilder Builder = new StringBuilder("");
		for (OrderConfirmInfo.itemList items : order.itemList) {
			Builder.append(order.storeId + ":" + items.itemId + ":"
					+ items.itemNum + ":" + items.itemSalePrice + ",");

		}
		mCouponValidInfo = Builder.toString().equals("") ? "" : Builder
				.toString().substring(0, Builder.toString().length() - 1);

	}

	// 设置数据源
	public void setData(OrderConfirmInfo data) {
		// Must be called before any list or price method, since they all read orderInfo. The
		// address lookup it starts leads on to postage, the adapter and the totals.
		orderInfo = data;
		loadDefaultUserAddress();

	}

}
