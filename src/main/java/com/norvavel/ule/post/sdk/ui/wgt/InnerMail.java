/*
 * Shows the logged-in user's messages in a list, with an empty-state text laid over it. The
 * constructor starts one asynchronous request. Success parses the raw response itself, builds a
 * fresh adapter holding every message and a Page whose total is their count, and toggles the empty
 * text; Failure only shows that text. Its annotations make WGTFactory report that it needs login,
 * and its life of 0 makes the factory build a new instance, and so send a new request, each time
 * it is asked for.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingInMessageDetailService;
import com.norvavel.ule.api.service.android.AsyncShoppingInMessageDetailService;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.UleMessage;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.adapter.InnerMailAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

import java.util.ArrayList;
import java.util.List;

import a.b.a.b;
import a.b.a.d;

/** The user's messages from the shop; tapping one opens its text. */
@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(life = 0, refresh = 2, trace = 0)
@authenticate(aut = true, save = false)
public class InnerMail extends RelativeLayout implements IHeaderHandler, onNextPagerListener {
	public static final String DES = "InnerMail";
	private final ListView listView;
	private final TextView empty;
	private final Page page = new Page();
	/**
	 * Null until the first Success, which creates it and sets it on the list.
	 */
	private InnerMailAdapter adapter;

	public InnerMail(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		empty = new TextView(context);
		empty.setText("暂无站内信");
		empty.setGravity(Gravity.CENTER);
		// Hidden until a response arrives; it is added after the list, so it draws on top of it.
		empty.setVisibility(GONE);
		addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getMessages();
	}

	/** The shop sends all messages at once, so there is no page after the first. */
	@Override
	public void NextPage(Page p) {
		// The given page is ignored; every request gets an empty list.
		adapter.setData(new ArrayList<UleMessage>());
	}

	private void getMessages() {
		AsyncShoppingInMessageDetailService service = new AsyncShoppingInMessageDetailService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,
				"innermail&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), "",
				sdkcontext.user.userID);
		service.setInMessageDetailServiceLinstener(new ShoppingInMessageDetailService.InMessageDetailServiceLinstener() {
			@Override
			public void Start(httptaskresult result) {
				// Both Success and Failure end this loading indicator.
				sdkcontext.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult result, ResultViewModle model) {
				sdkcontext.endLoading();
				List<UleMessage> messages = new ArrayList<UleMessage>();
				try {
					// Messages come from the msgInfo entry of the raw response text, not from
					// model. Without that entry the loop runs zero times and the list stays empty.
					d json = new d((String) result.Response);
					b array = json.i("msgInfo") ? json.e("msgInfo") : null;
					for (int i = 0; array != null && i < array.a(); i++) {
						messages.add(new UleMessage(array.b(i)));
					}
				} catch (Exception e) {
					// Any parse error drops the messages already added, so the list is either
					// complete or empty.
					messages.clear();
				}
				// A null model or a non-zero code shows a toast (with empty text for null), yet
				// whatever messages were parsed are still shown.
				if (model == null || model.returnCode != 0) {
					sdkcontext.openToast(getContext(), model == null ? "" : model.returnMessage);
				}
				// The total equals the message count, so 7 parsed messages give a total of 7.
				page.total = messages.size();
				adapter = new InnerMailAdapter(getContext(), 0, messages);
				adapter.setOnNextPageListener(InnerMail.this, page);
				listView.setAdapter(adapter);
				// The empty text shows exactly when no message was parsed.
				empty.setVisibility(messages.isEmpty() ? VISIBLE : GONE);
			}

			@Override
			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				// The list keeps whatever adapter it already had.
				empty.setVisibility(View.VISIBLE);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = "站内信";
		return data;
	}
}
