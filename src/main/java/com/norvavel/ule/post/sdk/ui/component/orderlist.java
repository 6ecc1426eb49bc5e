/*
 * Shows the orders in a ListView inside a PullToRefreshView, above a pay button, with an empty
 * view shown when a load leaves no orders. getOrderdata loads page 1 once per attachment with the
 * given status filters, pulling down reloads page 1, and the adapter's getItem starts the next
 * page near the end through NextPage. Every load goes through loadOrderdata: a successful reply
 * replaces the adapter for page 1 or appends otherwise, and an error reply or failed request goes
 * through nextPageFailed to undo a page advance. page is the shared paging state, replaced by the
 * Page of each successful reply.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingListOrdersService;
import com.norvavel.ule.api.service.android.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.domain.Order;
import com.norvavel.ule.common.domain.OrderListViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The unpaid orders: each can be ticked, and "pay" hands the list to the listener, which pays the
 * ticked ones together. Pulling down reloads; the next page loads as the end comes near. The
 * status arrays hold the filter values the order lists send (index 1 unpaid, 2 paid and on the
 * way, 3 finished).
 */
public class orderlist extends RelativeLayout implements onNextPagerListener {
	/**
	 * The three arrays hold the same four strings; only the index chosen for each filter differs.
	 */
	public static final String[] CO_ORDER_STATUS = { "0", "1", "2", "3" };
	public static final String[] DLO_ORDER_STATUS = { "0", "1", "2", "3" };
	public static final String[] SHIP_ITEM_NOTIFY_EMAIL = { "0", "1", "2", "3" };

	public interface orderListener {
		void gotoPay(List orders);

		void GoIndex();

		void gotoOrderDetail(Order order);
	}

	/**
	 * An inner class so getItem can read the outer page and call NextPage.
	 */
	public class orderlistAdapter extends ArrayAdapter<Order> {
		public class orderlistItemcache {
			/**
			 * Kept so the checkbox listener updates the order the row currently shows, even after
			 * the row is recycled.
			 */
			public Order order;
			private final TextView number, amount, count, time;
			private final CheckBox choose;

			orderlistItemcache(View view) {
				number = (TextView) view.findViewById(R.id.shoppingcar_ordernumber_tv_com_norvavel_ule_android_lib);
				amount = (TextView) view.findViewById(R.id.shoppingcar_itemprice_tv_com_norvavel_ule_android_lib);
				count = (TextView) view.findViewById(R.id.shoppingcar_itemacount_tv_com_norvavel_ule_android_lib);
				time = (TextView) view.findViewById(R.id.shoppingcar_time_tv_com_norvavel_ule_android_lib);
				choose = (CheckBox) view.findViewById(R.id.shoppingcar_choose_cb_com_norvavel_ule_android_lib);
				view.findViewById(R.id.shoppingcar_confirmItem_com_norvavel_ule_android_lib).setVisibility(GONE);
				// Writes the tick into the Order itself, so it survives scrolling and travels with
				// the orders handed to gotoPay.
				choose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						order.isChoose = choose.isChecked();
					}
				});
			}

			void setOrder(Order o) {
				order = o;
				number.setText(o.esc_orderid);
				amount.setText(getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib)
						+ StringHelper.priceformat.format(Double.valueOf(o.order_amount)));
				// Counts pieces over all deliveries, and a product with no number counts as 1; for
				// example, one delivery with product_num "2" and "" gives 3.
				int n = 0;
				for (Object d : o.delevery) {
					for (Object p : ((Order.Delevery) d).prd) {
						String num = ((Order.Prd) p).product_num;
						n += num == null || num.length() == 0 ? 1 : Integer.parseInt(num);
					}
				}
				count.setText(n + "件");
				// Keeps the part before the first space, for example the date of a date and time
				// string.
				time.setText(o.create_time == null ? "" : o.create_time.split(" ")[0]);
				// Restores the tick from the order, since the checkbox may come from a recycled
				// row.
				choose.setChecked(o.isChoose);
			}
		}

		private boolean loading;

		orderlistAdapter(Context context, List<Order> orders) {
			super(context, 0, orders);
		}

		@Override
		public Order getItem(int position) {
			// Asks only while pages remain. Example: with 10 orders, prenum 3 and page 1 of 2, the
			// request fires at position 6; loading is cleared when the page is appended or in
			// nextPageFailed.
			if (!loading && position == getCount() - 1 - page.prenum && page.PageIndex < page.PageCount()) {
				loading = true;
				NextPage(page);
			}
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.shoppingcar_unpaid_list_item_com_norvavel_ule_android_lib, parent, false);
				// The holder looks up the child views once per inflated row.
				convertView.setTag(new orderlistItemcache(convertView));
			}
			((orderlistItemcache) convertView.getTag()).setOrder(getItem(position));
			return convertView;
		}
	}

	private final ListView listView;
	private final PullToRefreshView pull;
	private final View emptyView;
	private orderListener listener;
	private orderlistAdapter adapter;
	private Page page = new Page();
	/**
	 * Default filters, used until getOrderdata replaces them.
	 */
	private String coStatus = CO_ORDER_STATUS[1], dloStatus = DLO_ORDER_STATUS[0], shipStatus = SHIP_ITEM_NOTIFY_EMAIL[0];
	/**
	 * Set by a successful load and cleared on detach, so getOrderdata loads again after the view
	 * comes back.
	 */
	private boolean loaded;

	public orderlist(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
		Button pay = new Button(context);
		// The id lets the pull view be placed above the button.
		pay.setId(android.R.id.button1);
		pay.setText("合并付款");
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter stays null until the first successful load. Every loaded order is passed
				// with its isChoose tick, and reading them through getItem can also start the
				// next-page request as the loop passes the prefetch row.
				if (listener != null && adapter != null) {
					List<Order> orders = new ArrayList<Order>();
					for (int i = 0; i < adapter.getCount(); i++) {
						orders.add(adapter.getItem(i));
					}
					listener.gotoPay(orders);
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(pay, lp);
		pull = new PullToRefreshView(context);
		listView = new ListView(context);
		listView.setDivider(null);
		// Added after the header, so it is the pull view's second child, where PullToRefreshView
		// looks for its content.
		pull.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ABOVE, android.R.id.button1);
		addView(pull, lp);
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A refresh starts from a new Page without the loading overlay; the pull header
				// shows progress instead.
				loadOrderdata(new Page(), false, true);
			}
		});
		emptyView = inflate(context, R.layout.empty_layout_com_norvavel_ule_android_lib, null);
		((TextView) emptyView.findViewById(R.id.empty_tv_com_norvavel_ule_android_lib)).setText("暂无订单!");
		emptyView.findViewById(R.id.empty_goPrd_btn_com_norvavel_ule_android_lib).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.GoIndex();
				}
			}
		});
		// Added last, so when shown it is drawn over the list and the button.
		emptyView.setVisibility(GONE);
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListener(orderListener l) {
		listener = l;
	}

	public void mySetOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	/** The number of unpaid orders, or -1 before they have loaded. */
	public int getCurrentNumbers() {
		// page.total is the reply's order_count, or the number of orders received when that is not
		// a number.
		return loaded ? page.total : -1;
	}

	/** Loads the first page of the orders in these states, once after each detach. */
	public void getOrderdata(String co, String dlo, String ship) {
		if (!loaded) {
			coStatus = co;
			dloStatus = dlo;
			shipStatus = ship;
			loadOrderdata(new Page(), true, false);
		}
	}

	@Override
	public void NextPage(Page p) {
		// Called from getItem, often while the list is binding rows; posting moves the page
		// advance and the request out of that call.
		post(new Runnable() {
			@Override
			public void run() {
				// Advances the shared page in place; nextPageFailed takes the step back if the
				// load fails.
				page.increase();
				loadOrderdata(page, true, false);
			}
		});
	}

	public void loadOrderdata(final Page p, final boolean needLoading, final boolean isReferesh) {
		AsyncShoppingListOrdersService service = new AsyncShoppingListOrdersService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "unpaidorderlist&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), sdkcontext.user.userID,
				p.PageIndex, p.PageSize, coStatus, dloStatus, shipStatus, sdkcontext.config.ClientName);
		service.setListOrdersServiceLinstener(new ShoppingListOrdersService.ListOrdersServiceLinstener() {
			@Override
			public void Start(httptaskresult result) {
				if (needLoading) {
					sdkcontext.startLoading(getContext());
				}
			}

			@Override
			public void Success(httptaskresult result, OrderListViewModle model) {
				if (needLoading) {
					sdkcontext.endLoading();
				}
				// The refresh header closes before the reply is checked, so it also closes on an
				// error reply.
				if (isReferesh) {
					pull.onHeaderRefreshComplete(getResources().getString(
							R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib)
							+ UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")));
				}
				// An error reply is handled like a failed request.
				if (model == null || model.returnCode != 0 || model.orderInfo == null || model.orderInfo.orders == null) {
					nextPageFailed(p);
					return;
				}
				loaded = true;
				// The loaded Page becomes the shared one; after a refresh this swaps in the new
				// Page, so paging restarts from page 1.
				page = p;
				try {
					// Example: order_count "25" gives 25; a null or non-numeric value falls back
					// to the size of this page's order list.
					page.total = Integer.valueOf(model.orderInfo.order_count);
				} catch (Exception e) {
					page.total = model.orderInfo.orders.size();
				}
				// Page 1 replaces the list, and the orders are copied into a new ArrayList so the
				// adapter holds a list that addAll can grow.
				if (adapter == null || p.PageIndex == 1) {
					adapter = new orderlistAdapter(getContext(), new ArrayList<Order>(model.orderInfo.orders));
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(model.orderInfo.orders);
					// Clearing the flag lets the next approach to the end request again.
					adapter.loading = false;
				}
				emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
			}

			@Override
			public void Failure(httptaskresult result) {
				if (needLoading) {
					sdkcontext.endLoading();
				}
				if (isReferesh) {
					pull.onHeaderRefreshComplete("");
				}
				nextPageFailed(p);
			}
		});
		try {
			// Exceptions from starting the request are printed and not rethrown.
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void nextPageFailed(Page p) {
		// Undoes page.increase only for a next-page load: p must still be the shared page and the
		// adapter must have asked for it. A failed first load or refresh uses a new Page, so it
		// changes nothing here.
		if (adapter != null && p == page && adapter.loading) {
			p.PageIndex--;
			adapter.loading = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Lets the next getOrderdata call load again.
		loaded = false;
		super.onDetachedFromWindow();
	}
}
