/*
 * Lays out a two-tab screen. The first tab holds Famous, which loads its own data; the second
 * holds Special, filled only when an asynchronous service answers with return code 0. A Lifestyle
 * life of 1 makes WGTFactory keep a single instance, so the constructor and both loads run once
 * until the factory releases its cache.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingSpecialInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingSpecialInfoService;
import com.norvavel.ule.common.domain.ResultSpecialInfo;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.component.UleTab;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;

/**
 * The shop's home: the brand zones (Famous) and the special topics (Special) on two tabs.
 */
@Lifestyle(life = 1, refresh = 2, trace = 4)
public class Index extends RelativeLayout implements IHeaderHandler {
	public static final String DES = "Index";
	private final Famous famous;
	private final Special special;

	public Index(Context context) {
		super(context);
		UleTab tab = new UleTab(context, null);
		addView(tab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		famous = new Famous(context);
		special = new Special(context);
		// Titles and contents are paired by the ids 1 and 2, and setViewPager is called only after
		// both tabs are added.
		tab.addTabTitle("品牌特卖", 1);
		tab.addContentView(famous, 1);
		tab.addTabTitle("专题活动", 2);
		tab.addContentView(special, 2);
		tab.setViewPager();
		famous.getData();
		getSpecials();
	}

	private void getSpecials() {
		AsyncShoppingSpecialInfoService service = new AsyncShoppingSpecialInfoService(sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "index&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), sdkcontext.config.ClientName);
		service.setonResultSpecialInfoServiceLinstener(new ShoppingSpecialInfoService.onResultSpecialInfoServiceLinstener() {
			@Override
			public void Start(httptaskresult task) {
			}

			@Override
			public void Success(httptaskresult task, ResultSpecialInfo result) {
				// A null result or any non-zero code, like a failure, leaves Special without data
				// and shows no message.
				if (result != null && result.returnCode == 0) {
					special.setData(result);
				}
			}

			@Override
			public void Failure(httptaskresult task) {
			}
		});
		try {
			// An exception here is only printed, which leaves the second tab empty.
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = "邮乐购物";
		return data;
	}
}
