/*
 * Shopping cart screen widget: it loads the cart from the server and shows it in a pinned-header
 * list with price totals, a select-all box and a settle button, then sends edits, removals and
 * selection changes back. Every server step is a Runnable placed in mTaskQueue.
 * executeFirstQueueTask posts the head of the queue to this view, and each request's success
 * callback, or a task itself, calls it again, so the steps run one after another. mCartInfo holds
 * the loaded cart, mSettleInfo holds the last priced selection, and isReLogin marks a reload
 * started through UleEventEntry.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.android.AsyncPLViewCartService;
import com.norvavel.ule.api.service.android.AsyncShoppingDelCartService;
import com.norvavel.ule.api.service.android.AsyncShoppingModifyCartService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderConfirmInfoService;
import com.norvavel.ule.api.service.PLViewCartService.PLViewCartServiceLinstener;
import com.norvavel.ule.api.service.ShoppingDelCartService.DelCartServiceLinstener;
import com.norvavel.ule.api.service.ShoppingModifyCartService.ModifyCartServiceLinstener;
import com.norvavel.ule.api.service.ShoppingOrderConfirmInfoService.OrderConfirmInfoServiceLinstener;
import com.norvavel.ule.common.domain.CartInfo;
import com.norvavel.ule.common.domain.CartInfoViewModle;
import com.norvavel.ule.common.domain.OrderConfirmInfo;
import com.norvavel.ule.common.domain.PrdItemInfos;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.StoreInfos;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.CartListAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.CartListAdapter.OnPrdCheckChanged;
import com.norvavel.ule.post.sdk.ui.adapter.CartListAdapter.OnPrdClickListener;
import com.norvavel.ule.post.sdk.ui.adapter.CartListAdapter.StoreEditListner;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Bring2front;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 购物车Layout*
 */
@Bring2front(methodName = "Bring2front")
@HeadFootVisibility(foot = 2, head = 0)
@Lifestyle(life = 1, refresh = 2, trace = 4)
@Sent2Back(methodName = "Sent2Back")
@UleEventEntry(methodName = "UleEventEntry")
public class Cart extends RelativeLayout implements View.OnClickListener, IHeaderHandler, OnPrdCheckChanged, OnPrdClickListener, StoreEditListner {

    public static final String DES = "BindPostBankCard";
    /**
     * Parent container, cached by Bring2front; loadData dispatches the cart total through it.
     */
    WGTContainer container;
    private String RMB_CHAR;
    private AmazingListView mListView;
    private View mPinnedHeaderView;
    private TextView mEconomicalPrice;
    private TextView mTotalPrice;
    private Button mSubmitBtn;
    private CheckBox mCheckAll;
    public static final String TAG = "CART";
    CartListAdapter mAdapter;
    /**
     * True while a batch of quantity requests is running, so only the first request's Start opens
     * the loading indicator.
     */
    boolean mIsModifyNumStart;
    /**
     * Number of quantity requests still waiting for a reply. onEditFinished sets it to the count
     * of changed products, and each success or failure in modifyNum decrements it. Example: three
     * changed products start it at 3, and the reply that brings it to 0 ends loading.
     */
    int MODIFY_NUM;
    CartInfo mCartInfo;
    /**
     * Pending steps in run order, each a Runnable. A step runs only when executeFirstQueueTask
     * polls and posts it, so a chain stops when a step or callback does not call it.
     */
    Queue mTaskQueue = new LinkedList();
    /**
     * Result of the last successful confirmOrder. It supplies the totals when only part of the
     * cart is selected, and it is the data SettleSubmitTask hands to order confirmation.
     */
    OrderConfirmInfo mSettleInfo;

    public Cart(Context context) {
        super(context);
        initView();
    }

    public Cart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public Cart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 修改价格信息
     */
    final void changePriceInfo() {
        // Three cases by selection. No cart or nothing selected shows zero. Everything selected
        // uses the cart's own prePrice and totalPrice. A partial selection needs server pricing
        // from mSettleInfo. Zero is written through append(0f), so the label reads RMB_CHAR
        // followed by 0.0.
        if (mCartInfo == null) {
            // The reload chain ends here without a pricing request, so the loading indicator kept
            // open by loadData is closed.
            if (isReLogin) {
                sdkcontext.endLoading();
                isReLogin = false;
            }
            mEconomicalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(0f).toString());
            mTotalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(0f).toString());
        } else {
            int total = mCartInfo.getAllCartProductCount();
            int checked = mCartInfo.getAllCartCheckedProductCount();

            if (checked == 0) {
                if (isReLogin) {
                    sdkcontext.endLoading();
                    isReLogin = false;
                }
                mEconomicalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(0f).toString());
                mTotalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(0f).toString());
            } else if (total == checked) {
                if (isReLogin) {
                    sdkcontext.endLoading();
                    isReLogin = false;
                }
                mEconomicalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(mCartInfo.prePrice).toString());
                mTotalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(mCartInfo.totalPrice).toString());
            } else if (isReLogin) {
                // For a partial selection after a reload, onUserLoginedEvent queues
                // ConfirmOrderTask and PrdCheckFinishedTask behind the pending RefreshNumUnEdit.
                // Its own executeFirstQueueTask posts RefreshNumUnEdit, and the later call in
                // loadData posts the confirm step.
                onUserLoginedEvent();
            } else if (mSettleInfo != null) {
                mEconomicalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(mSettleInfo.prePrice).toString());
                mTotalPrice.setText(new StringBuilder(String.valueOf(RMB_CHAR)).append(mSettleInfo.totalPrice).toString());
            }
        }
    }

    /**
     * 改变提交按钮的状态
     */
    final void changeSubmitButtonState() {
        // Requires a loaded cart. The label shows getAllCartCheckedProductNum, e.g. 结算(3). The
        // button is enabled only when at least one product is selected. Select-all is ticked when
        // the selected count equals the total, which includes a cart where both counts are 0.
        int total = mCartInfo.getAllCartProductCount();
        int checked = mCartInfo.getAllCartCheckedProductCount();
        int checkedNum = mCartInfo.getAllCartCheckedProductNum();
        final String str = "结算" + "(" + checkedNum + ")";
        mSubmitBtn.setText(str);
        if (checked == 0) {
            mSubmitBtn.setEnabled(false);
        } else {
            mSubmitBtn.setEnabled(true);
        }
        if (checked == total) {
            mCheckAll.setChecked(true);
        } else {
            mCheckAll.setChecked(false);
        }
    }

    /**
     * 跳转清空商品详情
     */
    private void clearPrdLayout() {
        // Dispatches event 3073 addressed to the PrdDetail widget name; onPrdClick calls this
        // before adding a new PrdDetail.
        WGTContainer container = (WGTContainer) getParent();
        if (container != null) {
            UleEventWGT click = new UleEventWGT(3073, PrdDetail.class.getName());
            container.dispatchUleEvent(click);
        };
    }

    final void confirmFinished() {
        // Called by PrdCheckFinishedTask after repricing. The checked state is synced first,
        // because the button and select-all box are recomputed from it.
        mCartInfo.asyncCartCheckedPrdState();
        changeSubmitButtonState();
        System.out.println(mCartInfo.toString());
    }

    boolean isReLogin = false;

    final void confirmOrder(List prds) {
        // A null or empty selection sends nothing and leaves the queue as it is.
        if (prds == null || prds.size() <= 0) {
            return;
        }
        // Builds one itemId:listId:itemCount:unitPrice entry per product, joined by commas. For
        // example, two products give A:L:2:9.9,B:M:1:5.0.
        StringBuilder builder = new StringBuilder();
        int size = prds.size();
        for (int i = 0; i < size; i++) {
            PrdItemInfos prd = (PrdItemInfos) prds.get(i);
            builder.append(prd.itemId).append(":").append(prd.listId).append(":").append(prd.itemCount).append(":").append(prd.unitPrice);
            if (i != size - 1) {
                builder.append(",");
            }
        }

        Log.e(TAG, builder.toString());
        AsyncShoppingOrderConfirmInfoService service = new AsyncShoppingOrderConfirmInfoService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "&msgid=", sdkcontext.config.marketId, sdkcontext.device
                .deviceInfo.deviceinfojson(), builder.toString());

        service.setOnOrderConfirmInfoServiceLinstener(new OrderConfirmInfoServiceLinstener() {

            @Override
            public void Success(httptaskresult poteresult, OrderConfirmInfo result) {
                Log.w(TAG, "confirm order success");
                sdkcontext.endLoading();
                if (isReLogin) {
                    isReLogin = false;
                }
                // Only a return code of 0 stores the pricing and advances the queue. A null or
                // non-zero result ends the chain with the loading indicator already closed.
                if (result == null) {
                    return;
                } else if (result.returnCode == 0) {
                    mSettleInfo = result;
                    changePriceInfo();
                    executeFirstQueueTask();
                }
            }

            @Override
            public void Start(httptaskresult poteresult) {
                Log.w(TAG, "confirm order start");
                // During a reload the indicator opened by loadData is still showing, so no second
                // one is started.
                if (!isReLogin) {
                    sdkcontext.startLoading(getContext());
                }
            }

            @Override
            public void Failure(httptaskresult poteresult) {
                Log.d(TAG, "confirm order failure");
                sdkcontext.endLoading();
                if (isReLogin) {
                    isReLogin = false;
                }
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void executeFirstQueueTask() {
        // poll removes the head of the queue, or returns null when the queue is empty. post runs
        // the task later on this view's UI thread rather than inside the calling callback.
        Runnable first = (Runnable) mTaskQueue.poll();
        if (first != null) {
            post(first);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftKeyword() {
        // The context must be an Activity for the cast below. The keyboard is hidden for whichever
        // view holds focus, and then this layout clears its own focus.
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = ((Activity) getContext()).getCurrentFocus();
        if (manager != null) {
            if (currentFocus != null) {
                manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
        clearFocus();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Drops any steps left from a previous visit, queues a reload followed by
        // RefreshNumUnEdit, and starts the first of them.
        mTaskQueue.clear();
        RefreshTask refresh = new RefreshTask(this);
        mTaskQueue.offer(refresh);
        RefreshNumUnEdit unEdit = new RefreshNumUnEdit(this);
        mTaskQueue.offer(unEdit);
        executeFirstQueueTask();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflates the list layout into this view and wires the pinned header into both the list
        // and the adapter. It also registers this class for the adapter's edit, click and check
        // callbacks and for the submit and select-all clicks.
        RMB_CHAR = getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View parent = layoutInflater.inflate(R.layout.amazing_listview_layout_com_norvavel_ule_android_lib, this);
        mListView = ((AmazingListView) parent.findViewById(R.id.amazinglistview_com_norvavel_ule_android_lib));
        mPinnedHeaderView = layoutInflater.inflate(R.layout.cart_list_header_com_norvavel_ule_android_lib, mListView, false);
        mListView.setPinnedHeaderView(mPinnedHeaderView);
        mAdapter = new CartListAdapter(getContext());
        mAdapter.setHeaderView(mPinnedHeaderView);
        mListView.setAdapter(mAdapter);
        mAdapter.setEditListener(this);
        mAdapter.setOnPrdClickListener(this);
        mAdapter.setOnPrdCheckChanged(this);
        mEconomicalPrice = (TextView) parent.findViewById(R.id.economical_price_com_norvavel_ule_android_lib);
        mTotalPrice = ((TextView) parent.findViewById(R.id.total_price_com_norvavel_ule_android_lib));
        mSubmitBtn = (Button) parent.findViewById(R.id.submit_btn_com_norvavel_ule_android_lib);
        mSubmitBtn.setOnClickListener(this);
        mCheckAll = (CheckBox) parent.findViewById(R.id.check_all_com_norvavel_ule_android_lib);
        mCheckAll.setOnClickListener(this);
        TextView empty_tv = (TextView) parent.findViewById(R.id.empty_tv_com_norvavel_ule_android_lib);
        empty_tv.setText("暂无商品");
        parent.findViewById(R.id.empty_goPrd_btn_com_norvavel_ule_android_lib).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty-cart button opens the Index widget in the parent container.
                WGTContainer container = (WGTContainer) getParent();
                if (container != null) {
                    container.Add(Index.class);
                };
            }
        });
    }

    /**
     * 判断用户是否有登录
     */
    private boolean isUserLogin() {
        // sdkcontext.ISLOADING being true counts as logged in. Otherwise a UleEventLogin with
        // event 8192 goes to the container and settling stops.
        if (sdkcontext.ISLOADING) {
            return true;
        } else {
            UleEventLogin click = new UleEventLogin(8192);
            WGTContainer container = (WGTContainer) getParent();
            if (container != null) {
                container.dispatchUleEvent(click);
            };
            return false;
        }
    }

    final void loadData() {
        // Requests the cart for the current user and session; the Success callback decides by
        // return code what the screen shows next.
        AsyncPLViewCartService service = new AsyncPLViewCartService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
                sdkcontext.user.userID, sdkcontext.getSessionID());
        service.setPLViewCartServiceLinstener(new PLViewCartServiceLinstener() {
            @Override
            public void Failure(httptaskresult poteresult) {
                Log.d(TAG, "load data failure");
                if (isReLogin) {
                    isReLogin = false;
                }
                sdkcontext.endLoading();
            }

            @Override
            public void Start(httptaskresult poteresult) {
                Log.d(TAG, "load data start");
                sdkcontext.startLoading(getContext());
            }

            @Override
            public void Success(httptaskresult poteresult, CartInfoViewModle result) {
                Log.d(TAG, "load data success");
                // During a reload the loading indicator stays open for the repricing that may
                // follow.
                if (!isReLogin) {
                    sdkcontext.endLoading();
                }
                if (result == null) {
                    if (isReLogin) {
                        isReLogin = false;
                        sdkcontext.endLoading();
                    }
                    return;
                }
                // A cart with at least one store is shown. The previous cart, which is null on the
                // first load, is passed to copyCartStatus before mCartInfo is replaced. Then the
                // totals, button and list are refreshed, the next queued step is posted, and the
                // cart total is sent to the container as event 260.
                if (result.returnCode == 0 && result.cartInfo != null && result.cartInfo.storeInfos.size() > 0) {
                    result.cartInfo.copyCartStatus(mCartInfo);
                    mCartInfo = result.cartInfo;
                    changePriceInfo();
                    changeSubmitButtonState();
                    mAdapter.setData(mCartInfo);
                    executeFirstQueueTask();
                    showCartContent(true);

                    UleEventShoppingCart cartTotal = new UleEventShoppingCart();
                    cartTotal.Event = 260;
                    cartTotal.total = result.cartInfo.total;
                    if (container != null) {
                        container.dispatchUleEvent(cartTotal);
                    }
                } else if (result.returnCode == 321) {
                    if (isReLogin) {
                        isReLogin = false;
                        sdkcontext.endLoading();
                    }
                    mCartInfo = result.cartInfo;
                    mAdapter.setData(mCartInfo);
                    Toast.makeText(getContext(), result.returnMessage, Toast.LENGTH_LONG).show();
                    showCartContent(false);
                    UleEventShoppingCart cartTotal = new UleEventShoppingCart();
                    cartTotal.Event = 260;
                    cartTotal.total = 0;
                    container.dispatchUleEvent(cartTotal);
                } else if (result.returnCode == 23) { // 用户登录失效
                    if (isReLogin) {
                        sdkcontext.endLoading();
                    }
                    if (sdkcontext.currentTokenType == sdkcontext.UseTokenType.Cache) {
                        sdkcontext.currentTokenType = sdkcontext.UseTokenType.NoCache;
                    }
                    sdkcontext.listQueue.add(new sdkcontext.onUserToknFailEventListener() {

                        @Override
                        public void onUserTokenFailEvent() {
                            loadData();
                        }
                    });
                    sdkcontext.loginOrRegister(sdkcontext.POSTUID);
                } else {
                    if (isReLogin) {
                        isReLogin = false;
                        sdkcontext.endLoading();
                    }
                    Toast.makeText(getContext(), result.returnMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void modifyNum(PrdItemInfos prd) {
        // Sends prd.tmpNum as the new quantity for one product. ModifyNumTask calls this once per
        // changed product, back to back, without waiting for replies.
        AsyncShoppingModifyCartService service = new AsyncShoppingModifyCartService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "&msgid=", sdkcontext.config.marketId, sdkcontext.device
                .deviceInfo.deviceinfojson(), prd.listId, prd.itemId, String.valueOf(prd.tmpNum), sdkcontext.getSessionID(),
                sdkcontext.user.userID, "");
        service.setModifyCartServiceLinstener(new ModifyCartServiceLinstener() {

            @Override
            public void Success(httptaskresult poteresult, ResultViewModle result) {
                Log.i(TAG, "modify num success");
                // Only the reply that brings the count to zero ends loading and posts the next
                // step, which is RefreshTask when queued by onEditFinished.
                MODIFY_NUM--;
                if (MODIFY_NUM == 0) {
                    mIsModifyNumStart = false;
                    sdkcontext.endLoading();
                    executeFirstQueueTask();
                }
            }

            @Override
            public void Start(httptaskresult poteresult) {
                Log.i(TAG, "modify num start");
                if (!mIsModifyNumStart) {
                    mIsModifyNumStart = true;
                    sdkcontext.startLoading(getContext());
                }
            }

            @Override
            public void Failure(httptaskresult poteresult) {
                Log.i(TAG, "modify num failure");
                // A failure counts down too, so the indicator still closes, but this branch does
                // not advance the queue.
                MODIFY_NUM--;
                if (MODIFY_NUM == 0) {
                    mIsModifyNumStart = false;
                    sdkcontext.endLoading();
                }
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUserLoginedEvent() {
        // Used by changePriceInfo during a reload when part of the cart is selected. With nothing
        // selected, it syncs locally instead of asking the server.
        ArrayList<PrdItemInfos> checkedPrds = mCartInfo.getAllCartCheckedPrds();
        if (checkedPrds.size() == 0) {
            if (isReLogin) {
                isReLogin = false;
                sdkcontext.endLoading();
            }
            changePriceInfo();
            changeSubmitButtonState();
            mCartInfo.asyncCartCheckedPrdState();
        } else {
            ConfirmOrderTask order = new ConfirmOrderTask(this, checkedPrds);
            mTaskQueue.offer(order);
            PrdCheckFinishedTask checkFinish = new PrdCheckFinishedTask(this);
            mTaskQueue.offer(checkFinish);
            executeFirstQueueTask();
        }
    }

    final void remove(PrdItemInfos prd) {
        // A null product sends nothing. On code 0 the queue moves on to the RefreshTask queued by
        // onRemove; otherwise the server message is shown and the queue stops.
        if (prd == null) {
            return;
        }
        AsyncShoppingDelCartService service = new AsyncShoppingDelCartService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo, "&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo
                .deviceinfojson(), prd.listId, prd.itemId, sdkcontext.getSessionID(), sdkcontext.user.userID, "", "");
        service.setDelCartServiceLinstener(new DelCartServiceLinstener() {

            @Override
            public void Success(httptaskresult poteresult, ResultViewModle result) {
                Log.w(TAG, "del prd success");
                sdkcontext.endLoading();
                if (result != null && result.returnCode == 0) {
                    executeFirstQueueTask();
                } else if (result != null) {
                    Toast.makeText(getContext(), result.returnMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void Start(httptaskresult poteresult) {
                Log.w(TAG, "del prd start");
                sdkcontext.startLoading(getContext());
            }

            @Override
            public void Failure(httptaskresult poteresult) {
                Log.w(TAG, "del prd start");
                sdkcontext.endLoading();
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showCartContent(boolean isShow) {
        // Switches between the cart content and the empty-cart stub; exactly one of the two is
        // visible afterwards.
        if (isShow) {
            findViewById(R.id.cart_content_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_stub_com_norvavel_ule_android_lib).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cart_content_com_norvavel_ule_android_lib).setVisibility(View.GONE);
            findViewById(R.id.empty_stub_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前视图显示到前端。
     */
    public void Bring2front() {
        Log.e(TAG, "Cart visiblity。。。reloading。。。");
        // The parent is cached on the first call so loadData can report cart totals. Every
        // bring-to-front reloads through initData.
        if (container == null) {
            container = (WGTContainer) getParent();
        }
        initData();
    }

    @Override
    public HeaderData HeaderData() {
        HeaderData data = new HeaderData();
        data.title = getResources().getString(R.string.cart_title_com_norvavel_ule_android_lib);
        return data;
    }

    /**
     * 当前视图隐藏到背后。
     */
    public void Sent2Back() {
        hideSoftKeyword();
    }

    public void UleEventEntry(WGTContainer container, UleEvent ulevent) {
        // Event 513 marks a reload and reloads the cart through Bring2front; other events are
        // ignored.
        switch (ulevent.Event) {
        case 513:
            isReLogin = true;
            Bring2front();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clears focus from the focused view before the key reaches the input method, then lets
        // the normal dispatch run. The context must be an Activity.
        View currentFocus = ((Activity) getContext()).getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onClick(View view) {
        // No click reacts until a cart has been loaded.
        if (mCartInfo == null) {
            return;
        }
        if (mSubmitBtn == view) {
            // Settling is refused while any store is in edit mode.
            if (mCartInfo.hasEditStoreInCart()) {
                Toast.makeText(getContext(), "请先完成编辑", Toast.LENGTH_SHORT).show();
            } else if (isUserLogin()) {
                // Queues pricing of the selection followed by SettleSubmitTask, which opens order
                // confirmation with the stored result. Nothing is queued when no product is
                // selected.
                ArrayList<PrdItemInfos> checkedPrds = mCartInfo.getAllCartCheckedPrds();
                if (checkedPrds.size() > 0) {
                    ConfirmOrderTask task = new ConfirmOrderTask(this, checkedPrds);
                    mTaskQueue.offer(task);
                    SettleSubmitTask submit = new SettleSubmitTask(this);
                    mTaskQueue.offer(submit);
                    executeFirstQueueTask();
                }
            }
        } else if (view == mCheckAll) {
            // The box's new state is copied into every product's tmpIsChecked before anything else
            // is decided.
            boolean isChecked = mCheckAll.isChecked();
            int store_Size = mCartInfo.storeInfos.size();
            for (int i = 0; i < store_Size; i++) {
                int prd_Size = mCartInfo.storeInfos.get(i).itemInfos.size();
                for (int j = 0; j < prd_Size; j++) {
                    mCartInfo.storeInfos.get(i).itemInfos.get(j).tmpIsChecked = isChecked;
                }
            }
            if (isChecked) {
                // Ticking all needs a server round trip only when the selection actually changed.
                // Unticking, or an unchanged selection, reprices locally.
                if (mCartInfo.isCartProductCheckChanged()) {
                    ArrayList<PrdItemInfos> checkedPrds = mCartInfo.getAllCartCheckedPrds();
                    ConfirmOrderTask task = new ConfirmOrderTask(this, checkedPrds);
                    mTaskQueue.offer(task);
                    PrdCheckFinishedTask checkTask = new PrdCheckFinishedTask(this);
                    mTaskQueue.offer(checkTask);
                    executeFirstQueueTask();
                } else {
                    changePriceInfo();
                }
            } else {
                changePriceInfo();
            }
            // The button and list are redrawn right away, before any queued repricing finishes.
            changeSubmitButtonState();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditFinished(int groupId) {
        hideSoftKeyword();
        // Each changed quantity is saved with its own request, the cart is then reloaded, and
        // EditFinishedTask leaves edit mode for this store. With no change, the pinned header is
        // redrawn directly and no new step is queued.
        StoreInfos store = mCartInfo.storeInfos.get(groupId);
        ArrayList<PrdItemInfos> modifyPrds = store.getNumChangedPrds();
        MODIFY_NUM = modifyPrds.size();
        if (MODIFY_NUM > 0) {
            ModifyNumTask modify = new ModifyNumTask(this, modifyPrds);
            mTaskQueue.offer(modify);
            RefreshTask refresh = new RefreshTask(this);
            mTaskQueue.offer(refresh);
            EditFinishedTask editFinish = new EditFinishedTask(this, store.storeId);
            mTaskQueue.offer(editFinish);
        } else {
            mAdapter.configurePinnedHeader(mPinnedHeaderView, groupId, 255);
            mAdapter.notifyDataSetChanged();
        }
        executeFirstQueueTask();
    }

    @Override
    public void onPrdCheckChanged(boolean checked, int groupIndex, int childIndex) {
        // The arguments are not used; the selection of the whole cart is checked for a change.
        // Example: unticking the only selected product leaves an empty selection, so the totals
        // are recomputed locally without a request.
        if (mCartInfo.isCartProductCheckChanged()) {
            ArrayList<PrdItemInfos> checkedPrds = mCartInfo.getAllCartCheckedPrds();
            if (checkedPrds.size() == 0) {
                changePriceInfo();
                changeSubmitButtonState();
                mCartInfo.asyncCartCheckedPrdState();
            } else {
                ConfirmOrderTask order = new ConfirmOrderTask(this, checkedPrds);
                mTaskQueue.offer(order);
                PrdCheckFinishedTask checkFinish = new PrdCheckFinishedTask(this);
                mTaskQueue.offer(checkFinish);
                executeFirstQueueTask();
            }
        } else {
            changePriceInfo();
            changeSubmitButtonState();
        }
    }

    @Override
    public void onPrdClick(String prdId) {
        // Clears the previous product page through clearPrdLayout, then adds PrdDetail and loads
        // the clicked product into it.
        WGTContainer container = (WGTContainer) getParent();
        if (container != null) {
            clearPrdLayout();
            PrdDetail prdDetail = (PrdDetail) container.Add(PrdDetail.class);
            if (prdDetail != null) {
                prdDetail.getdata(prdId);
            }
        };
    }

    @Override
    public void onRemove(int groupIndex, int childIndex) {
        // Deletion is followed by a reload, and the reload runs only if the deletion returns code
        // 0.
        StoreInfos store = mCartInfo.storeInfos.get(groupIndex);
        PrdItemInfos prd = store.itemInfos.get(childIndex);
        RemoveTask removeTask = new RemoveTask(this, prd);
        mTaskQueue.offer(removeTask);
        RefreshTask refresh = new RefreshTask(this);
        mTaskQueue.offer(refresh);
        executeFirstQueueTask();
    }

    @Override
    public boolean onValidateStore(int groupIndex) {
        // Returns true as soon as ChangeNumLayout.checkPrdNum is true for any product in the
        // store; a store with no products gives false.
        List<PrdItemInfos> prds = mCartInfo.storeInfos.get(groupIndex).itemInfos;
        boolean modify = false;
        int size = prds.size();
        for (int i = 0; i < size; i++) {
            if (ChangeNumLayout.checkPrdNum(prds.get(i), getContext())) {
                modify = true;
                break;
            }
        }
        return modify;
    }
    
}
