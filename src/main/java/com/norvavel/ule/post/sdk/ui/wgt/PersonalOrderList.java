/*
 * Shows the user's orders in three tabs (unpaid, awaiting receipt, completed) inside a
 * WGTContainer and routes each list action to another widget or a server call. initView inflates
 * the layout, creates the three list components, registers them with the UleTab and then wires
 * tab-title and list callbacks. Tab clicks, loadData and the container events all end in a fetch
 * or reload on one list, and the shared field tabindex decides which list that is. Paying chains
 * two async calls, combining the chosen order IDs and then fetching the combined order's details,
 * before opening the payment widget with that result.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.ShoppingListOrderConfirmService;
import com.norvavel.ule.api.service.ShoppingOrderCombineService;
import com.norvavel.ule.api.service.android.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingListOrdersConfirmService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderCombineService;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.Order;
import com.norvavel.ule.common.domain.OrderCombine;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.component.PaidOrderList;
import com.norvavel.ule.post.sdk.ui.component.UleTab;
import com.norvavel.ule.post.sdk.ui.component.orderlist;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.util.List;

/**
 * The methodName strings bind UleEventEntry, loadData and Sent2Back by name, so renaming any of
 * those methods means updating the matching annotation.
 */
@authenticate(aut = true, save = false)
@HeadFootVisibility(foot = 2, head = 0)
@Lifestyle(life = 1, refresh = 2, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
@Bring2front(methodName = "loadData")
@Sent2Back(methodName = "Sent2Back")
public class PersonalOrderList extends RelativeLayout implements IHeaderHandler {
	public static final String DES = "PersonalOrderList";

	Context mContext;
	private orderlist mOrderlist;
	PaidOrderList paidOrderList;
	private PaidOrderList SuccessPaidOrderList;

	/**
	 * Holds the 1-based tab last selected. setClickContent and setSelector write it, and loadData
	 * and refresh read it to choose which list to fetch or reload.
	 */
	private int tabindex = TAB_1;

	private boolean isFirst = true;

	/**
	 * The three constants serve as UleTab title and content indices and as the switch keys, so
	 * their values must stay in step with the order of the setTab calls in initView.
	 */
	private static final int TAB_1 = 1;
	private static final int TAB_2 = 2;
	private static final int TAB_3 = 3;

	private UleTab mTab;



	public PersonalOrderList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	public PersonalOrderList(Context context) {
		super(context);
		initView();

	}

	// 确认收货接口方法
	final void confirmOrder(Order order) {
		// Builds the receipt-confirmation request for one order, identified by its esc_orderid,
		// using the SDK's shared server, user and device settings.
		AsyncShoppingListOrdersConfirmService confirmService = new AsyncShoppingListOrdersConfirmService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				order.esc_orderid);
		confirmService
				.onListOrdersConfirmServiceLinstener(new ShoppingListOrderConfirmService.ListOrdersConfirmServiceLinstener() {
					@Override
					public void Success(httptaskresult taskresult,
							ResultViewModle result) {
						sdkcontext.endLoading();
						// A returnCode of 0 means the confirmation succeeded. The awaiting-receipt
						// list then has its isFirst flag set and is refetched with the same status
						// arguments setClickContent uses for TAB_2. A null result only hides the
						// loading indicator.
						if (result != null && result.returnCode == 0) {
							paidOrderList.isFirst = true;
							paidOrderList
									.getOrderdata(
											orderlist.CO_ORDER_STATUS[2],
											orderlist.DLO_ORDER_STATUS[0],
											orderlist.SHIP_ITEM_NOTIFY_EMAIL[0]);// 签收成功后刷新当前页面
						} else if (result != null) {
							sdkcontext.openToast(mContext, result.returnMessage);
						}
					}

					@Override
					public void Start(httptaskresult taskresult) {
						sdkcontext.startLoading(mContext);
					}

					@Override
					public void Failure(httptaskresult taskresult) {
						sdkcontext.endLoading();
					}
				});

		// Exceptions thrown while starting the request are printed and swallowed, so the caller
		// gets no error and the loading indicator stays as it was.
		try {
			confirmService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取合并订单详情接口方法
	final void getCombineOrderInfoDetail(String combinOrderId) {
		// Within this file it is called only from getCombineOrderNumber's success path, once the
		// server has returned a combined order ID.
		AsyncShoppingCheckOrderCombineInfoService combineOrderService = new AsyncShoppingCheckOrderCombineInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), combinOrderId);
		combineOrderService
				.setOnCheckCombineOrderDetailServiceLinstener(new ShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {
					@Override
					public void Success(httptaskresult taskresult,
							CombinOrderInfo combineOrderDetailInfo) {
						sdkcontext.endLoading();
						if (combineOrderDetailInfo != null
								&& combineOrderDetailInfo.returnCode == 0) {
							send2OrderToPayLayout(combineOrderDetailInfo);
						} else if (combineOrderDetailInfo != null) {
							sdkcontext.openToast(mContext,
									combineOrderDetailInfo.returnMessage);
						}
					}

					// Start is left empty because the loading indicator was already shown by
					// getCombineOrderNumber's Start. Success and Failure here are what hide it.
					@Override
					public void Start(httptaskresult taskresult) {
					}

					@Override
					public void Failure(httptaskresult taskresult) {
						sdkcontext.endLoading();
					}
				});

		try {
			combineOrderService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取合并订单号接口方法
	private void getCombineOrderNumber(String escIds) {
		AsyncShoppingOrderCombineService combineOrderService = new AsyncShoppingOrderCombineService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo,
				"paidorderlist&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(), escIds);
		combineOrderService
				.setOnListOrdersCombineServiceLinstener(new ShoppingOrderCombineService.ListOrdersCombineServiceLinstener() {
					@Override
					public void Success(httptaskresult taskresult,
							OrderCombine orderCombine) {
						// On returnCode 0 the loading indicator is deliberately left up, because
						// the follow-up detail request ends it. Every other code hides it at once
						// and shows the server's message.
						if (orderCombine.returnCode == 0) {
							getCombineOrderInfoDetail(orderCombine.combinOrderId);
						} else {
							sdkcontext.endLoading();
							sdkcontext.openToast(mContext,
									orderCombine.returnMessage);
						}
					}

					@Override
					public void Start(httptaskresult taskresult) {
						sdkcontext.startLoading(mContext);
					}

					@Override
					public void Failure(httptaskresult taskresult) {
						sdkcontext.endLoading();
					}
				});

		try {
			combineOrderService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取被选中的区域的订单ID
	 */
	private String getEscIds(List list) {
		// Joins the esc_orderid of every chosen Order with commas and then drops the trailing
		// comma. For example, if chosen orders have IDs 11 and 13 and an unchosen one sits between
		// them, the builder holds "11,13," and the method returns "11,13". If nothing is chosen it
		// returns the empty string, which send2OrderToPay checks for.
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < list.size(); i++) {
			if (((Order) list.get(i)).isChoose) {
				sb.append(((Order) list.get(i)).esc_orderid + ",");
			}

		}

		if (!sb.toString().equals("")) {
			return sb.toString().substring(0, sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 页面初始化
	 */
	private void initView() {

		// The layout must be inflated before findViewById, otherwise mTab would not be found.
		// mContext is taken from the view once construction has set it.
		this.inflate(getContext(),
				R.layout.shoppingcart_myorder_com_norvavel_ule_android_lib, this);
	    this.mTab = (UleTab) this.findViewById(R.id.shoppingcar_myorder_tab_com_norvavel_ule_android_lib);
	    this.mContext = this.getContext();
		this.mOrderlist = new orderlist(getContext());
		this.paidOrderList = new PaidOrderList(getContext());
		this.SuccessPaidOrderList = new PaidOrderList(getContext());

		// Registration order fixes pager positions 0 to 2 for tab indices 1 to 3. setSelector
		// relies on this when it subtracts one from the index.
		setTab(mOrderlist, "待支付", TAB_1);
		setTab(paidOrderList, "待签收", TAB_2);
		setTab(SuccessPaidOrderList, "已完成", TAB_3);

		// Called only after all three tabs are added, so the pager is built with every content
		// view present. setHandler runs afterwards because it needs mTab and the lists to exist.
		mTab.setViewPager();

		setHandler();
	}

	// 跳转到首页
	final void send2IndexLayout() {
		// The parent is the hosting WGTContainer. While the view is detached getParent returns
		// null, and then no navigation happens.
		WGTContainer root = (WGTContainer) getParent();
		if (root != null) {
			Index wgt_open = (Index) root.Add(Index.class);
		}
	}

	// 跳转到查看物流信息界面
	final void send2LogisticInfo(Order.Delevery delevery) {
		WGTContainer root = (WGTContainer) getParent();
		if (root != null) {
			LogisticInfo wgt_open = (LogisticInfo) root
					.Add(LogisticInfo.class);
			wgt_open.loadData(delevery);
		}
	}

	// 跳转到提交订单页面
	final void send2OrderToPay(List orderlist) {
		// An empty ID string means no order was ticked, so the user is prompted instead of a
		// request being sent.
		String escids = getEscIds(orderlist); // 获取已选择的区域的订单ID
		if ("".equals(escids)) {
			sdkcontext.openToast(mContext, "请选择订单!");
		} else {
			// 获取合并订单号
			getCombineOrderNumber(escids);
		}
	}

	// 跳转到查看支付信息界面
	final void send2OrderToPayLayout(CombinOrderInfo combineOrderInfo) {
		WGTContainer root = (WGTContainer) getParent();
		if (root != null) {
			// The widget returned by Add is null-checked before use, as it is in send2Orderdetail.
			// send2LogisticInfo uses its result without that check.
			OrderToPay wgt_open = (OrderToPay) root.Add(OrderToPay.class);
			if (wgt_open != null){
				wgt_open.setData(combineOrderInfo);
			}
		}
	}

	// 跳转到查看订单详情页面
	final void send2Orderdetail(OrderDetail.OrderState orderState, Order order) {
		WGTContainer root = (WGTContainer) getParent();
		if (root != null) {
			OrderDetail wgt_open = (OrderDetail) root.Add(OrderDetail.class);
			if (wgt_open != null){
				wgt_open.loadData(orderState, order);
			}
		}
	}

	private void setClickContent(int tab ) {
		// Records the tab before fetching, so that a later loadData or refresh acts on the same
		// list. Each tab passes different indices into orderlist's status arrays. The completed
		// tab also uses a different SHIP_ITEM_NOTIFY_EMAIL entry.
		tabindex = tab;
		switch (tabindex) {
			case TAB_1: {
				mOrderlist.getOrderdata(
						orderlist.CO_ORDER_STATUS[1],
						orderlist.DLO_ORDER_STATUS[0], orderlist.SHIP_ITEM_NOTIFY_EMAIL[0]);
				break;
			}
			case TAB_2: {
				paidOrderList.getOrderdata(
						orderlist.CO_ORDER_STATUS[2],
						orderlist.DLO_ORDER_STATUS[0], orderlist.SHIP_ITEM_NOTIFY_EMAIL[0]);
				break;
			}
			case TAB_3: {
				SuccessPaidOrderList
						.getOrderdata(
								orderlist.CO_ORDER_STATUS[3],
								orderlist.DLO_ORDER_STATUS[0],
								orderlist.SHIP_ITEM_NOTIFY_EMAIL[3]);
				break;
			}

		}

	}

	private void setHandler() {
		// Each tab title fetches its own list when clicked, through the setXxxClick methods and
		// then setClickContent.
		mTab.setTabTitleClickLinsteners(TAB_1,new UleTab.UleTabTitleClickLinstener() {
			
			@Override
			public boolean onClick(View view) {
				setOrderListClick();
				return false;
			}
		});
		
		mTab.setTabTitleClickLinsteners(TAB_2, new UleTab.UleTabTitleClickLinstener() {
			
			@Override
			public boolean onClick(View view) {
				setPaidClick();
				return false;
			}
		});
		
		mTab.setTabTitleClickLinsteners(TAB_3,new UleTab.UleTabTitleClickLinstener() {
			
			@Override
			public boolean onClick(View view) {
				setSuccessClick();
				return false;
			}
		});
		
		setListener();
	}

	private void setListener() {
		this.mOrderlist
				.mySetOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview, View v,
											int position, long id) {
						// Rows whose view has no tag are ignored. Otherwise the tag is cast to the
						// adapter's row cache to reach its Order, which opens the detail widget in
						// the UnPaid state.
						Object tag = v.getTag();
						if (tag == null) {
							return;
						}
						final orderlist.orderlistAdapter.orderlistItemcache classcache = (orderlist.orderlistAdapter.orderlistItemcache) tag;
						send2Orderdetail(OrderDetail.OrderState.UnPaid, classcache.order);
					}
				});

		this.mOrderlist.setListener(new orderlist.orderListener() {
			@Override
			public void gotoPay(List orderlist) {
				send2OrderToPay(orderlist);
			}

			@Override
			public void GoIndex() {
				send2IndexLayout();
			}

			@Override
			public void gotoOrderDetail(Order order) {
				send2Orderdetail(OrderDetail.OrderState.UnPaid, order);
			}

		});

		// The awaiting-receipt list opens details in the UnConfirm state and is the only list
		// whose confirm callback sends a request.
		this.paidOrderList
				.mySetOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview, View v,
											int position, long id) {
						Object tag = v.getTag();
						if (tag == null) {
							return;
						}
						final com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderlistAdapter.orderlistItemcache classcache = (com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderlistAdapter.orderlistItemcache) tag;
						send2Orderdetail(OrderDetail.OrderState.UnConfirm, classcache.order);
					}
				});

		this.paidOrderList
				.setListener(new com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderListener() {

					@Override
					public void goChckLogisticInfo(Order.Delevery delevery) {
						send2LogisticInfo(delevery);
					}

					@Override
					public void goCofirmkPrid(Order order) {
						confirmOrder(order);
					}

					@Override
					public void gotoPay(String notify_code, List orderlist) {
						// 无需操作
					}

					@Override
					public void GoIndex() {
						send2IndexLayout();
					}

					@Override
					public void gotoOrderDetail(Order order) {
						send2Orderdetail(OrderDetail.OrderState.UnConfirm, order);
					}
				});

		// The completed list opens details in the UnFeedback state. Its confirm and pay callbacks
		// do nothing.
		this.SuccessPaidOrderList
				.mySetOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview, View v,
											int position, long id) {
						Object tag = v.getTag();
						if (tag == null) {
							return;
						}
						final com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderlistAdapter.orderlistItemcache classcache = (com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderlistAdapter.orderlistItemcache) tag;
						send2Orderdetail(OrderDetail.OrderState.UnFeedback, classcache.order);
					}
				});

		this.SuccessPaidOrderList
				.setListener(new com.norvavel.ule.post.sdk.ui.component.PaidOrderList.orderListener() {
					@Override
					public void goChckLogisticInfo(Order.Delevery delevery) {
						send2LogisticInfo(delevery);
					}

					@Override
					public void goCofirmkPrid(Order order) {
					}

					@Override
					public void gotoPay(String notify_code, List orderlist) {
						// 无需操作
					}

					@Override
					public void GoIndex() {
						send2IndexLayout();
					}

					@Override
					public void gotoOrderDetail(Order order) {
						send2Orderdetail(OrderDetail.OrderState.UnFeedback, order);
					}
				});
	}

	final void setOrderListClick() {
		setClickContent( TAB_1);
	}

	final void setPaidClick() {
		setClickContent( TAB_2);

	}

	final void setSuccessClick() {
		setClickContent(TAB_3);


	}

	private void setTab(View view, String title, int index) {
		mTab.addTabTitle(title,index);
		mTab.addContentView(view,index);
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		// Only this class's own isFirst flag is reset here. The lists' flags and tabindex keep
		// their values across detach and reattach.
		this.isFirst = true;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData headerData = new HeaderData();
		headerData.title = getResources().getString(
				R.string.more_ule_my_order_com_norvavel_ule_android_lib);
		return headerData;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ev.getAction();
		// Always returns false, so this layout never takes touch events from its child lists and
		// tabs.
		return false;
	}

	/*
	 * 发送事件给上层容器
	 */
	public void Sent2Back() {
		WGTContainer root = (WGTContainer) getParent();
		if (root != null) {
			// Packages the current count from each of the three lists into an event carrying the
			// class name of Personal, and dispatches it to the container.
			UleEventPersonOrderInfo uleEventPersonOrderInfo = new UleEventPersonOrderInfo(
					4612);
			uleEventPersonOrderInfo.wgtclass = Personal.class.getName();
			uleEventPersonOrderInfo.totalUnpaid = mOrderlist
					.getCurrentNumbers();
			uleEventPersonOrderInfo.totalUnConfirm = paidOrderList
					.getCurrentNumbers();
			uleEventPersonOrderInfo.totalUnFeedback = SuccessPaidOrderList
					.getCurrentNumbers();
			root.dispatchUleEvent(uleEventPersonOrderInfo);
		}
	}

	/*
	 * 接收退回事件
	 */
	public void UleEventEntry(WGTContainer v, UleEvent event) {
		// Both event codes end in refresh. refresh ignores its argument and reloads whichever tab
		// tabindex names.
		switch (event.Event) {
			case 20480 : {
				refresh(TAB_1);
			}
			
			case 20481: {

				refresh(tabindex);
				break;
			}
		}
	}

	/*
	 * 接收进去后的事件
	 */
	public void loadData() {

		// When the widget is brought to the front, the list for the last selected tab is
		// refetched. On first display that is TAB_1.
		switch (tabindex) {

			case TAB_1: {
				setOrderListClick();
				break;

			}

			case TAB_2: {
				setPaidClick();
				break;
			}

			case TAB_3: {
				setSuccessClick();
				break;
			}


		}

	}

	// 重新加载当前标签页的订单数据
	public void refresh(int currentPage) {

		// Switches on tabindex rather than on currentPage. Each branch reloads its list from a new
		// Page with the two flags false and true.
		switch (tabindex) {
			case TAB_1: {
				mOrderlist.loadOrderdata(new Page(), false, true);
				break;
			}
			case TAB_2: {
				paidOrderList.loadOrderdata(new Page(), false, true);
				break;
			}
			case TAB_3: {
				SuccessPaidOrderList.loadOrderdata(new Page(), false, true);
				break;
			}
		}
	}

	public void setSelector(int index) {
		// Converts the 1-based tab index to the pager's 0-based position. For example,
		// setSelector(2) moves to position 1, the awaiting-receipt tab. It does not fetch data;
		// loadData does that.
		this.tabindex = index;
		mTab.gotoCurrentItem(index - 1);
	}
}
