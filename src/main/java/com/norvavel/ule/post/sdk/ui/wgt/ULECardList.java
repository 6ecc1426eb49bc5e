/*
 * Shows the signed-in user's bound cards and a button to bind another. Event 2050 from the
 * container triggers load, which requests the card list asynchronously and passes a non-null reply
 * to setData. setData either lists each card with its number, total amount and balance, or pushes
 * ULECardBind onto the parent WGTContainer when the list is null or empty. The button also pushes
 * ULECardBind.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetCardsService.GetCardsServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingGetCardsService;
import com.norvavel.ule.common.domain.Card;
import com.norvavel.ule.common.domain.CardsViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.util.StringHelper;

import java.util.List;

/**
 * 邮乐卡列表
 * 
 */
@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(life = 1, refresh = 0, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
public class ULECardList extends RelativeLayout implements IHeaderHandler {
	public static final String DES = "ULECardList";
	public static final int IMAGEVIEW_ID = 0;
	public static final int GRAY_TYPE = 1;
	private LinearLayout ule_card_list;
	private LinearLayout uleLayout;
	private LinearLayout uleTopLayout;
	private Button goBindUleCard;

	public ULECardList(Context context) {
		super(context);
		initView();
	}

	public ULECardList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ULECardList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(),
				R.layout.v20ule_card_binding_com_norvavel_ule_android_lib, this);
		ule_card_list = (LinearLayout) findViewById(R.id.ulecard_list_com_norvavel_ule_android_lib);
		uleLayout = (LinearLayout) findViewById(R.id.ule_card_ll_com_norvavel_ule_android_lib);
		uleTopLayout = (LinearLayout) findViewById(R.id.ule_card_top_ll_com_norvavel_ule_android_lib);
		goBindUleCard = (Button) findViewById(R.id.ule_card_button_com_norvavel_ule_android_lib);
		// The listener reaches the container through getParent, so it does nothing while the
		// widget is detached.
		goBindUleCard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WGTContainer wgtContainer = (WGTContainer) getParent();
				if (wgtContainer != null) {
					wgtContainer.Add(ULECardBind.class);
				}
			}
		});
	}

	/**
	 * Rebuilds the list from scratch: existing rows are removed first so that a reload does not
	 * duplicate them, then one inflated row is added per card. A null or empty list leaves the
	 * current rows untouched.
	 */
	private void setUleCardView(CardsViewModle data) {
		List<Card> cards = data.cardsInfo;
		if (cards != null && cards.size() > 0) {
			int count = cards.size();
			ule_card_list.removeAllViews();
			for (int i = 0; i < count; i++) {
				// With a null root, the layout attributes on the row's root are not applied, and
				// addView gives the row default parameters.
				View uleCardItemView = LayoutInflater.from(getContext())
						.inflate(
								R.layout.v20ule_card_binding_item_com_norvavel_ule_android_lib,
								null);
				TextView cardNum = (TextView) uleCardItemView
						.findViewById(R.id.card_item_num_com_norvavel_ule_android_lib);
				TextView cardtotalPrice = (TextView) uleCardItemView
						.findViewById(R.id.card_item_total_com_norvavel_ule_android_lib);
				TextView cardbalance = (TextView) uleCardItemView
						.findViewById(R.id.card_item_balance_com_norvavel_ule_android_lib);
				cardNum.setText(cards.get(i).cardNum);
				cardtotalPrice.setText(getResources().getString(
						R.string.RMB_character_com_norvavel_ule_android_lib)
						+ StringHelper.priceformat.format(cards.get(i).cardAmount));
				cardbalance.setText(getResources().getString(
						R.string.RMB_character_com_norvavel_ule_android_lib)
						+ StringHelper.priceformat.format(cards.get(i).cardBalance));
				ule_card_list.addView(uleCardItemView);
			}

		}
	}

	/**
	 * Sets the outer layout, the top layout and the card list from the first three arguments, and
	 * the bind button from btn.
	 */
	private void setVisibility(int uleLayoutVisi, int uleTopLayoutVisi,
			int cardListVisi, int goBindVisi, int btn) {
		uleLayout.setVisibility(uleLayoutVisi);
		uleTopLayout.setVisibility(uleTopLayoutVisi);
		ule_card_list.setVisibility(cardListVisi);
		goBindUleCard.setVisibility(btn);

	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = getContext().getString(
				R.string.ule_crad_com_norvavel_ule_android_lib);
		return data;
	}

	/**
	 * Requests the list for the current userID with type "1". A failure or a null reply leaves the
	 * view as it was.
	 */
	public void load() {
		AsyncShoppingGetCardsService bindulecard = new AsyncShoppingGetCardsService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, "ulecardlist&msgid=",
				sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, "1");
		bindulecard
				.setGetCardsServiceLinstener(new GetCardsServiceLinstener() {

					@Override
					public void Success(httptaskresult httptaskresult,
							CardsViewModle data) {
						sdkcontext.endLoading();
						if (null != data) {
							setData(data);
						}
					}

					@Override
					public void Start(httptaskresult httptaskresult) {
						sdkcontext.startLoading(getContext());
					}

					@Override
					public void Failure(httptaskresult httptaskresult) {
						sdkcontext.endLoading();
					}

				});
		try {
			bindulecard.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches by event code. 2050 reloads the list, 3585 calls releaseResource, and 514 sends a
	 * new UleEventWGT with code 3073 and this class's name back through the container. Any other
	 * code is ignored.
	 */
	public void UleEventEntry(WGTContainer wgtContainer, UleEvent uleEvent) {
	
		switch (uleEvent.Event) {
		case 2050: {
			load();
		}
			break;
		case 3585: {
			releaseResource();
		}
			break;
		case 514:
			wgtContainer.dispatchUleEvent(new UleEventWGT(
					3073, this.getClass().getName()));
			break;
		}
	}

	public void releaseResource() {


	}

	public void setData(CardsViewModle data) {
		// An empty result hides the list parts and sends the user straight on to ULECardBind.
		// Otherwise the list is shown. Both branches pass VISIBLE for the button.
		if (null == data || null == data.cardsInfo || data.cardsInfo.isEmpty()) {
			setVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE,
					View.VISIBLE);
			WGTContainer wgtContainer = (WGTContainer) getParent();
			if (wgtContainer != null) {
				wgtContainer.Add(ULECardBind.class);
			}
		} else {
			setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE,
					View.VISIBLE);
			setUleCardView(data);
		}
	}

}
