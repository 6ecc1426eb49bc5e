/*
 * Lets the user enter a card number and password, scan the number as a barcode, check the card's
 * balance, or bind the card to the current user. Each action starts from the shared click
 * listener. Balance and bind run checkOfBindUleCard first, and only then send an asynchronous
 * service request built from the sdkcontext configuration, user and device data. The listeners
 * show and hide the loading indicator around each request. A successful bind either goes back
 * through the parent WGTContainer or pushes UleCardBindSuccess, depending on the flag set by
 * FromPayByUleCard. Scanned barcodes come back through UleEventEntry and fill the card number
 * field.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBindUleCardService.BindUleCardServiceLinstener;
import com.norvavel.ule.api.service.ShoppingGetCardOverageService.GetCardOverageServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingBindUleCardService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetCardOverageService;
import com.norvavel.ule.common.domain.Card;
import com.norvavel.ule.common.domain.CardsViewModle;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.DummyActivityForResultActy;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.util.StringHelper;

/**
 * 绑定邮乐卡
 * 
 */
@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(life = 0, refresh = 2, trace = 0)
@UleEventEntry(methodName = "UleEventEntry")
public class ULECardBind extends RelativeLayout implements IHeaderHandler {
	public static final String DES = "ULECardBind";
	LinearLayout mRestMoneyLLY;
	TextView mRestMoneyTV;
	Button mCheckBTN;
	/**
	 * Set through FromPayByUleCard and false by default; it decides whether a successful bind goes
	 * back in the container or opens the success widget.
	 */
	boolean  isFromPayByUleCard=false;
	Context mContext;
	private EditText mCard_EditText;
	private EditText mPassWord_EditText;
	ImageView mBarCoder_ImageView;
	Button mBind_Button;
	/**
	 * Filled by checkOfBindUleCard with the trimmed input. BindUleCard sends these fields rather
	 * than rereading the text boxes, so they hold the values from the last check.
	 */
	private String  ule_card_no ;
	private String ule_card_pw ;

	/**
	 * Shared by the barcode image, the bind button and the balance button, which it tells apart by
	 * reference; any other view given this listener does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mBarCoder_ImageView) {
            	getBarcoder();
			} else if (mBind_Button == v) {
				BindUleCard();

			} else if (mCheckBTN == v) {
				checkUleCardRestMOney(); 
			} 
		}
	};

	public ULECardBind(Context context) {
		super(context);
		// initView must run before setHandler, because setHandler attaches listeners to the views
		// that initView looks up.
		initView();
		setHandler();
	}

	public ULECardBind(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setHandler();
	}

	public ULECardBind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setHandler();
	}

	/**
	 * Runs only when both fields pass checkOfBindUleCard, which also stores the trimmed number and
	 * password that the request carries. In the listener, returnCode 0 counts as success. Anything
	 * else, including a null result, shows a prompt dialog with the returned message, or an empty
	 * one when the result is null.
	 */
	final void BindUleCard() {
		if (checkOfBindUleCard( )) {
			AsyncShoppingBindUleCardService bindulecard = new AsyncShoppingBindUleCardService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo, "ulecardbind&msgid=",
					sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
					sdkcontext.user.userID, ule_card_no,ule_card_pw);
			bindulecard.setBindUleCardServiceLinstener(new BindUleCardServiceLinstener() {

				@Override
				public void Start(httptaskresult httptaskresult) {
					Log.v("Start", "Start " + httptaskresult.Response);
					sdkcontext.startLoading(mContext);
				}

				@Override
				public void Success(httptaskresult httptaskresult,
						ResultViewModle resultInfo) {
					Log.v("Success", "Success " + httptaskresult.Response);
					sdkcontext.endLoading();
					if (  null!=resultInfo&&resultInfo.returnCode == 0) {
						// If the widget is detached, getParent returns null and nothing happens
						// after loading ends.
						WGTContainer wgtContainer = (WGTContainer) getParent();
						if (wgtContainer != null ) {
							if(isFromPayByUleCard)
							{
							wgtContainer.Back();
							}
							else
							{
								wgtContainer.Add(UleCardBindSuccess.class
										.getName());
							}
						}
					} else {
						sdkcontext.openOptionsDialog(mContext, getResources().getString(R.string.prompting_com_norvavel_ule_android_lib), null != resultInfo ? resultInfo.returnMessage : "", null);
					}
				}

				@Override
				public void Failure(httptaskresult httptaskresult) {
					Log.v("Failure", "Failure " + httptaskresult.Response);
					// A failed request only hides the loading indicator, and no message is shown.
					sdkcontext.endLoading();
				}
			});

			// Exceptions from getData are printed and otherwise ignored.
			try {
				bindulecard.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void checkUleCardRestMOney() {
		checkstandalonebanlance();
	}

	/**
	 * Reuses checkOfBindUleCard for validation, then asks for the balance of a card of type 1. Its
	 * identifier is the field text joined by a colon, read untrimmed, unlike the bind request:
	 * number 123 and password abc give "123:abc".
	 */
	private void checkstandalonebanlance() {
		if (checkOfBindUleCard( )) {
			Card card = new Card();
			card.cardNum = mCard_EditText.getText().toString() + ":"
					+ mPassWord_EditText.getText().toString();
			card.cardtype = 1;
			AsyncShoppingGetCardOverageService getCardOverage = null;
			try {
				getCardOverage = new AsyncShoppingGetCardOverageService(
						sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
						sdkcontext.user, sdkcontext.device.deviceInfo, "paybyulecard&msgid=",
						sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
						sdkcontext.user.userID, card.cardNum,
						card.cardtype + "");
				getCardOverage
						.setGetCardOverageServiceLinstener(new GetCardOverageServiceLinstener() {

							@Override
							public void Success(httptaskresult httptaskresult,
									CardsViewModle data) {
								sdkcontext.endLoading();
								// On returnCode 0 the first card in the reply is shown. Otherwise
								// the balance row is cleared and hidden, so an earlier balance
								// does not stay on screen, and the returned message is shown.
								if (null != data && data.returnCode == 0) {
									showUleCardBalance(data);
								} else {

									mRestMoneyTV.setText("");
									mRestMoneyLLY.setVisibility(View.GONE);
									sdkcontext.openOptionsDialog(mContext, getResources().getString(R.string.prompting_com_norvavel_ule_android_lib), null != data ? data.returnMessage : "", null);
								}
							}

							@Override
							public void Start(httptaskresult httptaskresult) {
								sdkcontext.startLoading(mContext);

							}

							@Override
							public void Failure(httptaskresult httptaskresult) {
								sdkcontext.endLoading();
							}

						});
				getCardOverage.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Any exception from starting the scanner, such as a ClassCastException when the context is
	 * not an Activity, is printed and ignored.
	 */
	final void getBarcoder() {
		try {
			startUleCardbarcodereader();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initView() {
		inflate(getContext(),
				R.layout.ulecardbind_com_norvavel_ule_android_lib, this);
		mContext = getContext();
		mRestMoneyLLY = (LinearLayout) this
				.findViewById(R.id.uleCardBind_restMoney_lly_com_norvavel_ule_android_lib);
		mRestMoneyTV = (TextView) this
				.findViewById(R.id.uleCardBind_restMoney_tv_com_norvavel_ule_android_lib);
		mCheckBTN = (Button) this
				.findViewById(R.id.ulecardBinde_check_btn_com_norvavel_ule_android_lib);
		mCard_EditText = ((EditText) findViewById(R.id.ule_cardbind_no_com_norvavel_ule_android_lib));
		mPassWord_EditText = ((EditText) findViewById(R.id.ule_cardbind_pw_com_norvavel_ule_android_lib));
		mBarCoder_ImageView = (ImageView) findViewById(R.id.ule_cardbind_barcoder_com_norvavel_ule_android_lib);
		mBind_Button = (Button) findViewById(R.id.ule_cardbind_button_com_norvavel_ule_android_lib);
		// The balance row stays hidden until a successful balance check shows it.
		mRestMoneyLLY.setVisibility(View.GONE);
	}

	private void setHandler() {
		mBarCoder_ImageView.setOnClickListener(clickListener);
		mBind_Button.setOnClickListener(clickListener);
		mCheckBTN.setOnClickListener(clickListener);

	}
	

	/**
	 * Uses only the first entry of cardsInfo, formatted with StringHelper.priceformat and placed
	 * after the currency-sign string resource.
	 */
	final void showUleCardBalance(CardsViewModle cardsviewmodle) {
		mRestMoneyTV.setText(mContext.getResources().getString(
				R.string.RMB_character_com_norvavel_ule_android_lib)
				+ StringHelper.priceformat
						.format(cardsviewmodle.cardsInfo.get(0).cardBalance));
		mRestMoneyLLY.setVisibility(View.VISIBLE);
	}

	public void FromPayByUleCard(boolean isFromPayByUleCard)
	{
		this.isFromPayByUleCard=isFromPayByUleCard;
	}
	@Override
	public HeaderData HeaderData() {
		HeaderData header = new HeaderData();
		header.title = getContext().getString(
				R.string.bind_ule_crad_com_norvavel_ule_android_lib);
		return header;
	}

	/**
	 * Handles only event 1793, which it casts to UleEventBarCode and copies into the card number
	 * field. Any other event is ignored.
	 */
	public void UleEventEntry(WGTContainer wgtContainer, UleEvent uleEvent) {
		switch (uleEvent.Event) {
		case 1793: {
			UleEventBarCode uleEventBarCode = (UleEventBarCode) uleEvent;
			// only accept barcodes scanned for this widget's request code
			if (uleEventBarCode.from == 19101) {
				mCard_EditText.setText(uleEventBarCode.barCode);
			}
		}
			break;

		}
	}

	/**
	 * Checks in order: the password is read only when the number is non-empty, so with an empty
	 * number ule_card_pw keeps its earlier value. Both values are trimmed, so whitespace-only
	 * input counts as empty and shows a toast. Returns true only when both are non-empty.
	 */
	public boolean checkOfBindUleCard( ) {
		boolean result = false;
		ule_card_no = mCard_EditText.getText().toString().trim();
		if (ule_card_no.equals("")) {
			sdkcontext.openToast(this.getContext(), "邮乐卡号不能为空");
		} else {
			ule_card_pw = mPassWord_EditText.getText().toString().trim();
			if (ule_card_pw.equals("")) {
				sdkcontext.openToast(this.getContext(), "密码不能为空");
			}else {
				
				result = true;
			}
		}

		return result;
	}
	/**
	 * Puts 19101 under request_code_key, the same value UleEventEntry accepts from a returned
	 * barcode event. The context must be an Activity, or the cast throws.
	 */
	public void startUleCardbarcodereader() {
		Intent intent = new Intent(((Activity) getContext()),
				DummyActivityForResultActy.class);
		intent.putExtra("request_code_key",
				19101);
		((Activity) getContext()).startActivity(intent);
	}

}
