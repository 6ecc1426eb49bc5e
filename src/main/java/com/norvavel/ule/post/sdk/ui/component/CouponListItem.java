/*
 * Shows coupons in a list, with an empty-state text, either from a given list or fetched from the
 * shop by state. The fetch reads "couponInfo" from the raw response into CouponInfo objects and
 * passes them to show, which builds a new CouponAdatper each time. In pay mode, the adapter's
 * pay-now callback walks up the view tree to the enclosing WGTContainer. It dispatches the chosen
 * coupon's store and code there, then goes back.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetCouponInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetCouponInfoService;
import com.norvavel.ule.common.domain.CouponInfo;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.CouponAdatper;
import com.norvavel.ule.post.sdk.ui.wgt.UleEventCouponInfo;

import java.util.ArrayList;
import java.util.List;

import a.b.a.b;
import a.b.a.d;

/**
 * One page of the coupon list: the coupons given, or the user's coupons of a state (0 usable, 1
 * used or expired) from the shop. When paying, "use now" hands the coupon to the order (event
 * 16384) and closes the list.
 */
public class CouponListItem extends RelativeLayout {
	private final ListView listView;
	private final TextView empty;

	public CouponListItem(Context context) {
		super(context);
		listView = new ListView(context);
		listView.setDivider(null);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		empty = new TextView(context);
		empty.setText("暂无优惠券");
		empty.setGravity(Gravity.CENTER);
		empty.setVisibility(GONE);
		// Both children fill the layout, and the empty text is added last, so it draws above the
		// list when visible.
		addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void getData(List coupons, boolean isPay) {
		// A given list is always shown as state 0.
		show(coupons, isPay, 0);
	}

	public void getData(final int state, final boolean isPay) {
		// Reads appinfo, user and device from sdkcontext, so they must be set up before any fetch.
		AsyncShoppingGetCouponInfoService service = new AsyncShoppingGetCouponInfoService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "couponlist&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), sdkcontext.user.userID,
				String.valueOf(state), "", "", "");
		service.setGetCouponInfoServiceLinstener(new ShoppingGetCouponInfoService.GetCouponInfoServiceLinstener() {
			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Success(httptaskresult result, ResultViewModle model) {
				List<CouponInfo> coupons = new ArrayList<CouponInfo>();
				try {
					d json = new d((String) result.Response);
					b array = json.i("couponInfo") ? json.e("couponInfo") : null;
					for (int i = 0; array != null && i < array.a(); i++) {
						d item = array.b(i);
						CouponInfo c = new CouponInfo();
						c.id = item.o("id");
						c.code = item.o("couponCode");
						c.amount = item.o("amount");
						c.activeDate = item.o("activeDate");
						c.expiredDate = item.o("expiredDate");
						c.status = item.o("status");
						c.storeID = item.o("storeId");
						c.couponDesc = item.o("couponDesc");
						coupons.add(c);
					}
				} catch (Exception e) {
					// Any exception while parsing empties the list, so a malformed response shows
					// as no coupons rather than a partial list.
					coupons.clear();
				}
				show(coupons, isPay, state);
			}

			@Override
			public void Failure(httptaskresult result) {
				// A failed request also shows the empty text, the same as a response with no
				// coupons.
				show(new ArrayList<CouponInfo>(), isPay, state);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			// An exception while starting the request is only printed; show is not called, so the
			// list keeps whatever it showed before.
			e.printStackTrace();
		}
	}

	private void show(final List coupons, boolean isPay, int state) {
		// A new adapter per call replaces the old one, so each load shows only its own coupons.
		CouponAdatper adapter = new CouponAdatper(getContext(), 0, coupons);
		adapter.setIsPay(isPay, state);
		adapter.setOnPayRightNowEvent(new CouponAdatper.onPayRightNowEvent() {
			@Override
			public void onPayRightNowEventLiseter(int pos) {
				// pos indexes the same list that was given to this adapter.
				CouponInfo coupon = (CouponInfo) coupons.get(pos);
				ViewParent p = getParent();
				// Climbs parents until a WGTContainer is found; with none, the tap does nothing.
				while (p != null && !(p instanceof WGTContainer)) {
					p = p.getParent();
				}
				// The event is dispatched before Back, so the order receives the coupon before
				// this list closes.
				if (p != null) {
					((WGTContainer) p).dispatchUleEvent(new UleEventCouponInfo(coupon.storeID, coupon.code));
					((WGTContainer) p).Back();
				}
			}
		});
		listView.setAdapter(adapter);
		// The empty text shows only when the list is empty.
		empty.setVisibility(coupons.isEmpty() ? VISIBLE : GONE);
	}
}
