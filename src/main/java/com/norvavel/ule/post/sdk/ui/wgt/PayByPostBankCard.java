/*
 * Android view that pays a combined order with a bound postal bank card. It shows the order total
 * and the prepaid amount. Bound cards appear as radio buttons, and the user requests an SMS code
 * for the chosen card, then submits the password and code to pay. Building the view inflates the
 * layout and at once asks the server whether a payment password exists. That reply enables the
 * password field and draws the cards saved by getData, so cards appear only if getData ran before
 * the reply (or before a later 515 event re-check). Shared string fields carry the card id, serial
 * number and amount from one request to the next.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetBankCardsService;
import com.norvavel.ule.api.service.ShoppingPayBankService;
import com.norvavel.ule.api.service.ShoppingPayBankService.BankPayOrderInfo;
import com.norvavel.ule.api.service.ShoppingPayCodeBankCardService;
import com.norvavel.ule.api.service.ShoppingPayPwdExistService;
import com.norvavel.ule.api.service.ShoppingPostPayCodeNewService;
import com.norvavel.ule.api.service.ShoppingPostPayNewService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetBankCardsService;
import com.norvavel.ule.api.service.android.AsyncShoppingPayBankService;
import com.norvavel.ule.api.service.android.AsyncShoppingPayCodeBankCardService;
import com.norvavel.ule.api.service.android.AsyncShoppingPayPwdExistService;
import com.norvavel.ule.api.service.android.AsyncShoppingPostPayCodeNewService;
import com.norvavel.ule.api.service.android.AsyncShoppingPostPayNewService;
import com.norvavel.ule.common.domain.BindPayCodeViewNewModle;
import com.norvavel.ule.common.domain.CodeBankPostModle;
import com.norvavel.ule.common.domain.CombinOrderInfo;
import com.norvavel.ule.common.domain.PostCard;
import com.norvavel.ule.common.domain.PostCardsModle;
import com.norvavel.ule.common.domain.ResultHaspwdModle;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

@authenticate(aut = true, save = false)
@Lifestyle(life = 0, refresh = 0, trace = 4)
@HeadFootVisibility(foot = 2, head = 1)
@UleEventEntry(methodName = "UleEventEntry")
public class PayByPostBankCard extends RelativeLayout implements IHeaderHandler {
    public static final String DES = "PayByPostBankCard";
    public static final int ID = 1200003;

    private CombinOrderInfo mOrderInfo;
    private TextView money_TextView;
    private TextView paymoney_TextView;
    EditText password_EditText;
    private EditText getcheck_editText;
    private Button button;
    private Button getcheck_button;
    private RadioGroup radioGroup;
    private TextView textView_findpassword;

    /**
     * Handles both buttons: the code button needs a selected card, and the pay button needs every
     * check in checkOfEditText to pass first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.post_pay_password_getcheck_button_com_norvavel_ule_android_lib) {
                // cardId_String stays empty until a radio button in showcards is checked, so the
                // code request cannot go out before a card is chosen.
                if (cardId_String.trim().equals(""))
                    sdkcontext.openToast(context, "请选择银行卡");
                else
                    setgetCodeForPayByBankCardNewService(orderId_String, cardId_String);
            } else if (v.getId() == R.id.post_pay_password_button_com_norvavel_ule_android_lib)
                if (checkOfEditText())
                    setpayByBankCardNewService(amount_String, serialNoReq_String, cardId_String);
        }
    };

    private String password_String;
    private String getcheck_String;
    private String certNo_String = "";
    /**
     * These strings are the state shared between steps: cardId_String comes from the card
     * selection, orderId_String and amount_String from getData, and serialNoReq_String from the
     * latest code response.
     */
    String cardId_String = "";
    String orderId_String = "";
    String amount_String = "";
    String serialNoReq_String = "";

    /**
     * Set by getData and read by the password-check reply, which passes it to showcards; it stays
     * null until getData runs.
     */
    PostCardsModle mPostCards;
    Context context;

    /**
     * Both constructors call initView, so a network request starts as soon as the view is built.
     */
    public PayByPostBankCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PayByPostBankCard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void releaseResource() {
    }

    /**
     * Stores the order and card list and fills in the amount labels; it assumes
     * orderInfo.OrderAmount and prePay parse as doubles, since Double.valueOf throws on text that
     * doesn't.
     */
    public void getData(PostCardsModle PostCards, CombinOrderInfo orderInfo) {
        mPostCards = PostCards;
        mOrderInfo = orderInfo;
        //订单总额
        money_TextView.setText(context.getString(R.string.RMB_character_com_norvavel_ule_android_lib) + StringHelper.priceformat.format(Double.valueOf(orderInfo.OrderAmount)));
        // The local double is turned into amount_String below; it is a different variable from the
        // mAcount field filled by the code response.
        double mAcount = String2Double.sub(orderInfo.OrderAmount, orderInfo.prePay);
        paymoney_TextView.setText(context.getString(R.string.RMB_character_com_norvavel_ule_android_lib) + StringHelper.priceformat.format(Double.valueOf(orderInfo.prePay)));
        orderId_String = orderInfo.combinOrderId;
        amount_String = String.valueOf(mAcount);
    }

    /**
     * Checks run in a fixed order: password, code, card, then serial number. The first empty one
     * shows a toast and returns false. As a side effect it stores password_String and
     * getcheck_String, which the pay request reads, and getcheck_String is only refreshed when the
     * password is not empty.
     */
    final boolean checkOfEditText() {
        password_String = password_EditText.getText().toString().trim();
        if (password_String.equals(""))
            sdkcontext.openToast(context, "密码不能为空");
        else if ((getcheck_String = getcheck_editText.getText().toString().trim()).equals(""))
            sdkcontext.openToast(context, "验证码不能为空");
        else if (cardId_String.trim().equals(""))
            sdkcontext.openToast(context, "请选择银行卡");
        else if (serialNoReq_String.trim().equals(""))
            sdkcontext.openToast(context, "请先获取验证码");
        else
            return true;
        return false;
    }

    private void initView() {
        // The inflated layout is attached to this view, so the findViewById calls below search it.
        inflate(context,R.layout.v20post_pay_com_norvavel_ule_android_lib, this);
        radioGroup = (RadioGroup) findViewById(R.id.post_pay_password_rg_com_norvavel_ule_android_lib);
        textView_findpassword = (TextView) findViewById(R.id.post_pay_findpassword_com_norvavel_ule_android_lib);
        // Field initializers run before the constructor body, so onClickListener, declared further
        // down, is already set here; this link opens the password screen without checking
        // hasulepaypwd.
        textView_findpassword.setOnClickListener(onClickListener);

        money_TextView = (TextView) findViewById(R.id.post_pay_tv_money_com_norvavel_ule_android_lib);
        paymoney_TextView = (TextView) findViewById(R.id.post_pay_tv_paymoney_com_norvavel_ule_android_lib);
        password_EditText = (EditText) findViewById(R.id.post_pay_password_com_norvavel_ule_android_lib);
        getcheck_editText = (EditText) findViewById(R.id.post_pay_password_getcheck_com_norvavel_ule_android_lib);
        button = (Button) findViewById(R.id.post_pay_password_button_com_norvavel_ule_android_lib);
        button.setOnClickListener(clickListener);
        getcheck_button = (Button) findViewById(R.id.post_pay_password_getcheck_button_com_norvavel_ule_android_lib);
        getcheck_button.setOnClickListener(clickListener);

        button_setpwd = (Button) findViewById(R.id.post_pay_set_ulepwd_com_norvavel_ule_android_lib);
        button_setpwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goSetUlePWD();
            }
        });
        button_bindpostcard = (Button) findViewById(R.id.post_pay_bind_com_norvavel_ule_android_lib);
        button_bindpostcard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBindPostBankCard();

            }
        });
        // Runs the password check at construction; its reply also draws the card list.
        checkifhaspaypwd();
    }

    /**
     * Empty until showcards replaces it with the server's card list, which radio ids index into.
     */
    private List list = new ArrayList();

    /**
     * id is a radio button id, which showcards sets to the card's list index, so it selects the
     * matching PostCard.
     */
    final void getCardInfo(int id) {
        cardId_String = ((PostCard) list.get(id)).cardId;
        certNo_String = ((PostCard) list.get(id)).certNo;
    }

    final void goSetUlePWD() {
        // Boolean.FALSE.equals is false while hasulepaypwd is still null, so nothing happens until
        // the server has said no password is set.
        if (Boolean.FALSE.equals(hasulepaypwd)) {
            // getParent is cast to WGTContainer, so this view is expected to sit directly in one;
            // a detached view gets null and does nothing.
            WGTContainer wgtContainer = (WGTContainer) getParent();
            if (wgtContainer != null) {
                wgtContainer.Add(SetUlePayPassword.class);
            }
        }
    }

    final void goBindPostBankCard() {
        WGTContainer wc = (WGTContainer) getParent();
        if (wc != null) {
            // Add returns the new widget, which gets the same order object so binding can carry on
            // with this order.
            BindPostBankCard bindPostBankCard = (BindPostBankCard) wc.Add(BindPostBankCard.class);
            if (bindPostBankCard != null) bindPostBankCard.getData(mOrderInfo);
        }
    }

    /**
     * Amount string taken from the last code response and sent by setpayByBankCardNewService.
     */
    String mAcount = "";
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            WGTContainer wgtContainer = (WGTContainer) getParent();
            if (wgtContainer != null) {
                wgtContainer.Add(SetUlePayPassword.class);
            }
        }
    };
    Button button_setpwd;
    private Button button_bindpostcard;

    /**
     * Null until the password-check reply arrives with returnCode 0.
     */
    Boolean hasulepaypwd;

    /**
     * Sends the password-exists query. Start and Failure show and hide the loading indicator.
     */
    private void checkifhaspaypwd() {
        AsyncShoppingPayPwdExistService task = new AsyncShoppingPayPwdExistService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID, sdkcontext.device.deviceInfo.getSessionID());
        task.setPayPwdExistServiceLinstener(new ShoppingPayPwdExistService.PayPwdExistServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, ResultHaspwdModle arg1) {
                sdkcontext.endLoading();
                // Only returnCode 0 changes the UI; any other code just ends the loading indicator
                // with no dialog.
                if (arg1 != null && arg1.returnCode == 0) {
                    hasulepaypwd = arg1.isSetPaymentPwd;
                    password_EditText.setEnabled(hasulepaypwd);
                    // The set-password button shows only when no payment password exists, and the
                    // password field is disabled in that case.
                    button_setpwd.setVisibility(hasulepaypwd ? View.GONE : View.VISIBLE);
                    showcards(mPostCards);
                }

            }
        });
        // An exception from starting the request is printed and swallowed, so the view keeps its
        // current state.
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void payByBankCardServiceSuccess(httptaskresult arg0,
                                           ResultViewModle arg1) {
        // mOrderInfo is the same object passed to getData, so the caller's order now has prePay
        // equal to OrderAmount.
        mOrderInfo.prePay = mOrderInfo.OrderAmount;
        WGTContainer wgtContainer = (WGTContainer) getParent();
        if (wgtContainer != null) {
            // Two events with code 3073 go out, one naming OrderToPay and one naming this class,
            // with PaySuccess added between them.
            wgtContainer.dispatchUleEvent(new UleEventWGT(3073, OrderToPay.class.getName()));
            PaySuccess textView = (PaySuccess) wgtContainer.Add(PaySuccess.class);
            wgtContainer.dispatchUleEvent(new UleEventWGT(3073, PayByPostBankCard.class.getName()));
        }
    }

    final void setFailureDialog(ResultViewModle modle) {
        String message = modle.returnMessage;
        // Cuts the server message at the first '[': "余额不足[E102]" becomes "余额不足". With no '[' the
        // whole message is kept.
        int endIndex = message.indexOf("[") < 0 ? message.length() : message.indexOf("[");
        message = message.substring(0, endIndex);
        sdkcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting_com_norvavel_ule_android_lib), message, null);
    }

    /**
     * Requests the SMS code for the order and card.
     */
    final void setgetCodeForPayByBankCardNewService(String orderId,
                                                    String cardID) {
        AsyncShoppingPostPayCodeNewService task = new AsyncShoppingPostPayCodeNewService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID, orderId, cardID, sdkcontext.config.CHANNEL);
        task.setPostPayCodeNewServiceLinstener(new ShoppingPostPayCodeNewService.PostPayCodeNewServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, BindPayCodeViewNewModle arg1) {
                sdkcontext.endLoading();
                if (arg1 != null && arg1.returnCode == 0) {
                    // A new code request replaces both values, so the pay request always uses the
                    // serial number and amount from the latest code.
                    serialNoReq_String = arg1.serialNoReq;
                    mAcount = arg1.amount;
                } else if (arg1 != null) setFailureDialog(arg1);
            }
        });
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the code request above, but it stores the payApySerNo field in the same
     * serialNoReq_String slot.
     */
    private void setgetCodeForPayByBankCardService(String orderId, String cardID) {
        AsyncShoppingPayCodeBankCardService task = new AsyncShoppingPayCodeBankCardService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID, orderId, cardID);
        task.setPayCodeBankCardServiceLinstener(new ShoppingPayCodeBankCardService.PayCodeBankCardServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, CodeBankPostModle arg1) {
                sdkcontext.endLoading();
                if (arg1 != null && arg1.returnCode == 0) {
                    serialNoReq_String = arg1.payApySerNo;
                } else if (arg1 != null) setFailureDialog(arg1);
            }
        });
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request sends mAcount from the last code response, the user id, getcheck_String,
     * serialNoReq, the card id and password_String, so checkOfEditText must run first to fill the
     * code and password.
     */
    final void setpayByBankCardNewService(String amount, String serialNoReq,
                                          String pmsCardNo) {
        AsyncShoppingPostPayNewService task = new AsyncShoppingPostPayNewService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID, mAcount, getcheck_String, serialNoReq, pmsCardNo, password_String);
        task.setPostPayNewServiceLinstener(new ShoppingPostPayNewService.PostPayNewServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, ResultViewModle arg1) {
                sdkcontext.endLoading();
                // On returnCode 0 the success path marks the order paid and moves to PaySuccess;
                // other codes show the trimmed server message.
                if (arg1 != null && arg1.returnCode == 0) {
                    payByBankCardServiceSuccess(arg0, arg1);
                } else if (arg1 != null) setFailureDialog(arg1);
            }
        });
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundles the user id, order, card, amount, serial number, entered code and password into one
     * BankPayOrderInfo for the older pay request.
     */
    private void setpayByBankCardService(String orderId, String cardId,
                                         String amount, String serialNoReq, String pmsCardNo) {
        BankPayOrderInfo order = new BankPayOrderInfo(sdkcontext.user.userID, orderId, cardId, amount, serialNoReq, getcheck_String, pmsCardNo, password_String);
        AsyncShoppingPayBankService task = new AsyncShoppingPayBankService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                order);
        task.setPayBankServiceLinstener(new ShoppingPayBankService.PayBankServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, ResultViewModle arg1) {
                sdkcontext.endLoading();
                if (arg1 != null && arg1.returnCode == 0) {
                    payByBankCardServiceSuccess(arg0, arg1);
                } else if (arg1 != null) setFailureDialog(arg1);
            }
        });
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's bound cards. A non-empty list is drawn as radio buttons; an empty or
     * missing list shows a toast and opens the bind-card screen.
     */
    private void getcardlist() {
        AsyncShoppingGetBankCardsService task = new AsyncShoppingGetBankCardsService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "paybypostbankcard&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID);
        task.setGetBankCardsServiceLinstener(new ShoppingGetBankCardsService.GetBankCardsServiceLinstener() {
            @Override
            public void Failure(httptaskresult arg0) {
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult arg0) {
                sdkcontext.startLoading(context);
            }

            @Override
            public void Success(httptaskresult arg0, PostCardsModle arg1) {
                sdkcontext.endLoading();
                if (arg1 != null && arg1.returnCode == 0) {
                    if (arg1.cardsInfo != null && arg1.cardsInfo.size() > 0) {
                        showcards(arg1);
                    } else {
                        Toast.makeText(context, "您还没有绑定邮政储蓄卡,绑定一个吧", Toast.LENGTH_SHORT).show();
                        goBindPostBankCard();
                    }
                } else if (arg1 != null) setFailureDialog(arg1);
            }
        });
        try {
            task.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the radio group from the card list. It returns early on null, which happens when
     * getData has not yet stored mPostCards. cardId_String is not cleared here, so it keeps the
     * last selection.
     */
    final void showcards(PostCardsModle postCardsModle) {
        if (postCardsModle == null) return;
        radioGroup.removeAllViews();
        list = postCardsModle.cardsInfo;
        int length = postCardsModle.cardsInfo.size();
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            String cardNo = ((PostCard) list.get(i)).cardNo;
            // Masks the middle of the card number: for "6221881234567890123" the substring from 6
            // to length minus 4 is "123456789", and the result is "622188* **** **** 0123". A
            // number shorter than 10 characters makes substring throw.
            String s = cardNo.substring(6, cardNo.length() - 4);
            s = cardNo.replace(s, "* **** **** ");
            radioButton.setText("卡  号：" + s + "\n手机号：" + ((PostCard) list.get(i)).mobileNumber);
            radioButton.setTextColor(0xff000000);
            // Using the list index as the view id lets getCardInfo look the card up directly from
            // checkedId.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }
        // The listener is set after the buttons are added, and each selection updates
        // cardId_String and certNo_String.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getCardInfo(checkedId);
            }
        });

    }

    /**
     * The header shows only a title, read from the string resources.
     */
    @Override
    public HeaderData HeaderData() {
        HeaderData hd = new HeaderData();
        hd.title = getResources().getString(R.string.post_bank_card_pay_com_norvavel_ule_android_lib);
        return hd;
    }

    /**
     * Dispatches container events by number. 514 and 1026 send an event with code 3073 naming this
     * class. 3585 calls releaseResource, which is empty. 515 runs the password check again, which
     * also redraws the cards. 2049 opens the set-password screen if none is set.
     */
    public void UleEventEntry(WGTContainer wc, UleEvent event) {
        switch (event.Event) {
            case 514:
            case 1026:
                wc.dispatchUleEvent(new UleEventWGT(3073, getClass().getName()));
                break;
            case 3585:
                releaseResource();
                break;
            case 515:
                checkifhaspaypwd();
                break;
            case 2049:
                goSetUlePWD();
                break;
        }
    }
}
