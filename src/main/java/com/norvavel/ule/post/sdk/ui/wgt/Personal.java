/*
 * Builds the personal-centre screen as a RelativeLayout hosted in a WGTContainer: three order
 * counters, a set of clickable rows that open other widgets, and a list of recommended apps. Each
 * constructor calls initView, which inflates the layout, wires every row to one shared click
 * listener, requests the order counts and loads the app list. The three counter fields mirror
 * their TextViews: bindOrderInfo overwrites them from the server, and UleEventEntry adjusts them
 * when events arrive. App data goes from the index service into an AppLoader, then to loadListData
 * and an AppListAdapter; taps on an item start a download, an install or a launch, and the
 * download callbacks change the item's appType and refresh the adapter.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetIndexService.GetIndexServiceLinstener;
import com.norvavel.ule.api.service.ShoppingOrderConfirmInfoService.OrderConfirmInfoServiceLinstener;
import com.norvavel.ule.api.service.ShoppingOrderNumbersInfoService.ListOrderNumbersInfoServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingGetIndexService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderConfirmInfoService;
import com.norvavel.ule.api.service.android.AsyncShoppingOrderNumersInfoService;
import com.norvavel.ule.common.domain.IndexViewModleV4;
import com.norvavel.ule.common.domain.OrderConfirmInfo;
import com.norvavel.ule.common.domain.OrderNumbersModle;
import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.net.download.DownloadNotifier;
import com.norvavel.ule.post.sdk.net.download.DownloadNotifier.OnDownLoadEventListener;
import com.norvavel.ule.post.sdk.net.download.DownloadState;
import com.norvavel.ule.post.sdk.net.download.UleDownloadManager;
import com.norvavel.ule.post.sdk.packageinfo.AppLoader;
import com.norvavel.ule.post.sdk.packageinfo.AppLoader.PackageInfoStatelistener;
import com.norvavel.ule.post.sdk.packageinfo.PackageInfoManager;
import com.norvavel.ule.post.sdk.packageinfo.PrdListItem;
import com.norvavel.ule.post.sdk.packageinfo.PrdListItem.APP_TYPE;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.sdkcontext.UseTokenType;
import com.norvavel.ule.post.sdk.sdkcontext.onUserToknFailEventListener;
import com.norvavel.ule.post.sdk.ui.DummyActivityForResultActy;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.AppListAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.UpdateManager;
import com.norvavel.ule.util.UleLog;

import java.io.File;
import java.util.List;

/**
 * 个人中心
 * 
 * */
@Lifestyle(life = 1, refresh = 2, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = true)
public class Personal extends RelativeLayout implements IHeaderHandler {

	public static final String DES = "Personal";
	/**
	 * Clickable rows, each registered with the shared onClick listener in setHandler. mListTip is
	 * the section around the app list; it is shown or hidden depending on whether package info
	 * loaded.
	 */
	LinearLayout mTwoCodeLLy, mAddressListLLY, mInnerMailLLY, mCouponListLLY,
			mUleCardListLLy, mUnPaidHeaderLLy, mFavoriteLLy, mLogisticTestLLy,
			mUnFeedbackLLy, mListTip, mUnConfirmLLy;
	/**
	 * Null until loadListData first runs. getAdInfo reads it to decide whether to reuse the list,
	 * and the download callbacks call notifyDataSetChanged on it when it is non-null.
	 */
	AppListAdapter madapter = null;
	private UpdateManager updateManager;
	private TextView mUserNameTV;
	private TextView mUnPaidTV;
	private TextView mUnConfirmTV;
	private TextView mUnFeedbackTV;
	/**
	 * Last known counts behind the three counter TextViews. Events in UleEventEntry change them by
	 * relative amounts, so they must match what the server sent, or the displayed numbers drift.
	 */
	private int mUnpaidNumbers = 0;
	private int mUncomfirmNumbers = 0;
	private int mUnFeedbackNumbers = 0;
	private LinearLayout mMyCouponLLY;
	private ListView mListView;
	Context mContext;
	/**
	 * Created lazily on the first successful index response and reused after that; together with
	 * madapter it decides whether getAdInfo goes to the network.
	 */
	AppLoader appLoader;

	/**
	 * Construction alone starts the order-count and index requests through initView.
	 */
	public Personal(Context context) {
		super(context);
		initView();
	}

	public Personal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * For each count, zero shows "0" in white, and any other value shows the number in red; for
	 * example toPayNum = 3 shows "3" in red. Only an exact 0 takes the white branch here, whereas
	 * UleEventEntry tests <= 0.
	 */
	final void bindOrderInfo(OrderNumbersModle.orderNumersInfo nums) {
		mUnpaidNumbers = nums.toPayNum;
		mUncomfirmNumbers = nums.toSignOrderNum;
		mUnFeedbackNumbers = nums.toCommentOrderNum;
		if (mUnpaidNumbers == 0) {
			mUnPaidTV.setText("0");
			mUnPaidTV.setTextColor(mContext.getResources().getColor(
					R.color.white_com_norvavel_ule_android_lib));
		} else {
			mUnPaidTV.setText(new StringBuilder(String.valueOf(nums.toPayNum))
					.toString());
			mUnPaidTV.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
		}
		if (mUncomfirmNumbers == 0) {
			mUnConfirmTV.setText("0");
			mUnConfirmTV.setTextColor(mContext.getResources().getColor(
					R.color.white_com_norvavel_ule_android_lib));
		} else {
			mUnConfirmTV.setText(new StringBuilder(String
					.valueOf(nums.toSignOrderNum)).toString());
			mUnConfirmTV.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
		}
		if (mUnFeedbackNumbers == 0) {
			mUnFeedbackTV.setText("0");
			mUnFeedbackTV.setTextColor(mContext.getResources().getColor(
					R.color.white_com_norvavel_ule_android_lib));
		} else { 
			mUnFeedbackTV.setText(new StringBuilder(String
					.valueOf(nums.toCommentOrderNum)).toString());
			mUnFeedbackTV.setTextColor(mContext.getResources().getColor(
					R.color.address_red_com_norvavel_ule_android_lib));
		}
	}

	/**
	 * When both the loader and the adapter already exist, the section is shown and the existing
	 * adapter is reattached with no request. Otherwise the index data is fetched and goes through
	 * AppLoader into loadListData.
	 */
	private void getAdInfo() {

		if (appLoader != null && madapter != null) {
			mListTip.setVisibility(View.VISIBLE);
			mListView.setAdapter(madapter);
		} else {
			// Every request argument comes from the global sdkcontext state, so it must be set up
			// before this view is built.
			AsyncShoppingGetIndexService asyncShoppingGetIndexService = new AsyncShoppingGetIndexService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.config.SERVER_APP,
					sdkcontext.device.deviceInfo, "personal" + sdkcontext.msgid,
					sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson());
			asyncShoppingGetIndexService
					.setGetIndexServiceLinstener(new GetIndexServiceLinstener() {
						@Override
						public void Failure(httptaskresult result) {
							// Ends the loading indicator that Start opened, so a failed request
							// does not leave it showing.
							sdkcontext.endLoading();
						}

						@Override
						public void Start(httptaskresult result) {
							sdkcontext.startLoading(mContext);
						}

						@Override
						public void Success(httptaskresult result,
								IndexViewModleV4 data) {

							// Only non-null data with returnCode 0 moves on to the loader. Every
							// other case ends loading here, because no loader callback will fire
							// to end it.
							if (data != null && data.returnCode == 0) {

								// The loader is created once, so its listener is registered once.
								// On a successful response the loading indicator is closed in
								// OnPackageInfoloaded rather than in Success, after the list is
								// bound or hidden.
								if (appLoader == null) {
									appLoader = new AppLoader(mContext);
									appLoader
											.setOnPackageInfoStatelistener(new PackageInfoStatelistener() {
												@Override
												public void OnPackageInfoloaded(
														List<PrdListItem> list) {
													// A null list hides the section with INVISIBLE,
													// which keeps its space in the layout. A non-null
													// list, even an empty one, is bound and shown.
													if (list != null) {
														loadListData(list);
														mListTip.setVisibility(View.VISIBLE);
													} else {
														mListTip.setVisibility(View.INVISIBLE);
													}
													sdkcontext.endLoading();
												}

												@Override
												public void OnPackageInfoChange() {
													// Package changes reported by the loader only redraw
													// the rows; the adapter's data is not rebuilt.
													if (madapter != null) {
														madapter.notifyDataSetChanged();
													}
												}

											});
								}
								// The loader receives the index info and reports back
								// asynchronously through the listener above.
								appLoader.addData(data.indexInfo);
							} else {
								sdkcontext.endLoading();
							}
						}

					});
			// Exceptions thrown while starting the request are printed and otherwise ignored, so
			// the counters and list stay as they were.
			try {
				asyncShoppingGetIndexService.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks the server for the three order counts and binds them with bindOrderInfo. When the token
	 * is rejected, the method re-runs itself after a login.
	 */
	final void getOrderNumbersInfo() {
		AsyncShoppingOrderNumersInfoService asyncShoppingOrderNumersInfoService = new AsyncShoppingOrderNumersInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, "personal"
						+ sdkcontext.msgid, sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.config.ClientName);
		asyncShoppingOrderNumersInfoService
				.setonListOrderNumbersInfoServiceLinstener(new ListOrderNumbersInfoServiceLinstener() {

					@Override
					public void Start(httptaskresult result) {
						sdkcontext.startLoading(mContext);
					}

					@Override
					public void Success(httptaskresult result,
							OrderNumbersModle data) {
						// Loading ends before the result is examined, so every Success outcome
						// closes it.
						sdkcontext.endLoading();
						if (data != null) {
							if (data.returnCode == 0) {
								bindOrderInfo(data.numbersInfo);
							} else if (data.returnCode == sdkcontext.ErrorUserToken) {
								// Only a Cache setting is flipped to NoCache; any other token type
								// stays as it is.
								if (sdkcontext.currentTokenType == UseTokenType.Cache) {
									sdkcontext.currentTokenType = UseTokenType.NoCache;
								}
								// 重新登录后再次获取订单数量
								sdkcontext.listQueue
										.add(new onUserToknFailEventListener() {

											@Override
											public void onUserTokenFailEvent() {
												getOrderNumbersInfo();
											}
										});
								sdkcontext
										.loginOrRegister(sdkcontext.POSTUID);
							}
						}

					}

					@Override
					public void Failure(httptaskresult result) {
						sdkcontext.endLoading();
					}
				});
		try {
			asyncShoppingOrderNumersInfoService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters. mContext must be set first, PackageInfoManager is initialised before any
	 * loader, install or launch calls, the layout is inflated before findViewById, and the views
	 * are looked up before setHandler and the network callbacks use them.
	 */
	private void initView() {
		mContext = getContext();
		PackageInfoManager.init(mContext);
		LayoutInflater.from(mContext).inflate(
				R.layout.personal_layout_com_norvavel_ule_android_lib, this);
		mUserNameTV = (TextView) findViewById(R.id.personal_headerUserName_tv_com_norvavel_ule_android_lib);
		mListView = (ListView) findViewById(R.id.personal_recommendApk_ls_com_norvavel_ule_android_lib);
		mListTip = (LinearLayout) findViewById(R.id.personal_listAPKS_lly_com_norvavel_ule_android_lib);
		mTwoCodeLLy = (LinearLayout) findViewById(R.id.personal_twoCode_lly_com_norvavel_ule_android_lib);
		mAddressListLLY = (LinearLayout) findViewById(R.id.personal_myAddress_lly_com_norvavel_ule_android_lib);
		mInnerMailLLY = (LinearLayout) findViewById(R.id.personal_innerMail_lly_com_norvavel_ule_android_lib);
		mCouponListLLY = (LinearLayout) findViewById(R.id.personal_coupon_lly_com_norvavel_ule_android_lib);
		mUleCardListLLy = (LinearLayout) findViewById(R.id.personal_myUleCard_lly_com_norvavel_ule_android_lib);
		mFavoriteLLy = (LinearLayout) findViewById(R.id.personal_favorite_lly_com_norvavel_ule_android_lib);
		mLogisticTestLLy = (LinearLayout) findViewById(R.id.personal_logistic_lly_com_norvavel_ule_android_lib);
		mUnPaidHeaderLLy = (LinearLayout) findViewById(R.id.personal_unpaidOrder_lly_com_norvavel_ule_android_lib);
		mUnConfirmLLy = (LinearLayout) findViewById(R.id.personal_unConfirm_lly_com_norvavel_ule_android_lib);
		mUnFeedbackLLy = (LinearLayout) findViewById(R.id.personal_unFeedback_lly_com_norvavel_ule_android_lib);
		mUnPaidTV = (TextView) findViewById(R.id.personal_unpaidOrder_tv_com_norvavel_ule_android_lib);
		mUnConfirmTV = (TextView) findViewById(R.id.personal_unConfirm_tv_com_norvavel_ule_android_lib);
		mUnFeedbackTV = (TextView) findViewById(R.id.personal_unFeedback_tv_com_norvavel_ule_android_lib);

		setHandler();
		getOrderNumbersInfo();
		getAdInfo();
		// The user name comes from sdkcontext as it is when the view is built; it is not refreshed
		// later.
		mUserNameTV.setText(sdkcontext.PostName);
	}

	/**
	 * Binds the app list. The first call creates an AppListAdapter from the given list. On later
	 * calls the ListView already holds an adapter, so that adapter is reused as it is and the new
	 * list is only logged by size.
	 */
	final void loadListData(List<PrdListItem> list) {
		if (updateManager == null) {
			updateManager = UpdateManager.getInstance();
		}
		// The cast assumes the ListView's adapter is an AppListAdapter or null.
		madapter = (AppListAdapter) mListView.getAdapter();
		UleLog.debug("loadListData prdListItem number is :",
				new StringBuilder(String.valueOf(list.size())).toString());
		if (madapter == null) {
			madapter = new AppListAdapter(mContext, 0, list);
			// DOWNLOAD and UPDATE both start a download and pass their own type, so a failure can
			// restore it. INSTALL installs and OPEN launches. Any other state, such as
			// DOWNLOADING, has no case, so a tap on it does nothing.
			madapter.setOnAppListenEvent(new AppListAdapter.onAppListenEvent() {
				@Override
				public void AppListenEvent(final PrdListItem item) {
					switch (item.appType) {
					case DOWNLOAD:
						onDownLoadEvent(item, APP_TYPE.DOWNLOAD);
						break;
					case INSTALL:
						onInstallEvent(item);
						break;
					case OPEN:
						onOpenEvent(item);
						break;
					case UPDATE:
						onDownLoadEvent(item, APP_TYPE.UPDATE);
						break;
					}
				}
			});
		}
		mListView.setAdapter(madapter);
	}

	/**
	 * Shows a toast and does nothing else when the network is down. Otherwise each call creates a
	 * new notifier and download manager. The item moves to DOWNLOADING on ready, to INSTALL or
	 * back to DOWNLOAD on completion, and back to the original type on error, and the rows are
	 * redrawn after each change.
	 */
	final void onDownLoadEvent(final PrdListItem item, final APP_TYPE type) {
		if (!sdkcontext.device.deviceInfo.isNetconnected()) {
			sdkcontext.openToast(mContext, mContext.getResources().getString(
					R.string.error_net_connect_com_norvavel_ule_android_lib));
		} else {
			DownloadNotifier notifier = new DownloadNotifier(this.mContext);
			notifier.setOnDownLoadEventListener(new OnDownLoadEventListener() {

				@Override
				public void OnComplete(DownloadState state) {
					// The finished file is found in the download folder by a name derived from
					// downloadUrl. If it is not found, the item returns to DOWNLOAD so the user
					// can try again.
					String filename = fileUtility.createFileName(item.downloadUrl);
					File file = fileUtility.findLocalFileInDownloadFolder(
						sdkcontext.device.deviceInfo, filename);
					if (file != null) {
						item.fileUrl = file.getPath();
						item.appType = APP_TYPE.INSTALL;
					} else {
						item.appType = APP_TYPE.DOWNLOAD;
					}
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
				}

				@Override
				public void OnProgress(DownloadState state) {

				}

				@Override
				public void OnError(DownloadState state) {
					sdkcontext.openToast(mContext, "下载失败请再次尝试");
					// Restoring the type passed in keeps an update as UPDATE after a failure, not
					// DOWNLOAD.
					item.appType = type;
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
				}

				@Override
				public void OnStart(DownloadState state) {

				}

				@Override
				public void OnReady(DownloadState state) {
					UleLog.debug(toString(),
							"ONSTART :" + System.currentTimeMillis());
					// While an item is DOWNLOADING, the click switch in loadListData has no case
					// for it, so repeated taps start no second download.
					item.appType = APP_TYPE.DOWNLOADING;
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
				}

			});
			UleDownloadManager downloadManager = new UleDownloadManager();
			downloadManager.download(item.downloadUrl, notifier);
		}
	}

	final void onInstallEvent(final PrdListItem item) {
		PackageInfoManager.installPackage(item);
	}

	final void onOpenEvent(final PrdListItem item) {
		PackageInfoManager.launchPackage(item.packageName);
	}

	/**
	 * Every opener casts getParent() to WGTContainer, so this view must sit directly in one (or
	 * have no parent). The widget returned by Add is configured only when it is non-null.
	 */
	final void openAddressList() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			container.Add(AddressList.class);
		}
	}

	final void openCouponListLayout() {
		WGTContainer parent = (WGTContainer) getParent();
		if (parent != null) {
			CouponList ll = (CouponList) parent.Add(CouponList.class);
			if (ll != null) {
				ll.setPay(false);
			}
		}
	}

	final void openFavoriteLayout() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			Favorite item = (Favorite) container.Add(Favorite.class);
		}
	}

	final void openInnerMailLayout() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			container.Add(InnerMail.class);
		}
	}

	/**
	 * The logistics row runs the order-confirm request in testInterface and does not open a
	 * logistics widget.
	 */
	final void openLogisticLayout() {
		testInterface();
	}

	/**
	 * The activity is started from this view's context, with the request code passed as an extra.
	 */
	final void openTwoCodeLayout() {
		Intent itemt_two_code_sacn = new Intent(mContext,
				DummyActivityForResultActy.class);
		// 198: 二维码扫描请求
		itemt_two_code_sacn.putExtra("request_code_key", 198);
		mContext.startActivity(itemt_two_code_sacn);
	}

	final void openUleCardListLayout() {
		WGTContainer container = ((WGTContainer) getParent());
		if (container != null) {
			// Unlike the other openers, this one calls Add with the class name string; the card
			// list starts loading only after it has been added.
			ULECardList cardList = (ULECardList) container
					.Add(ULECardList.class.getName());
			if (cardList != null) {
				cardList.load();
			}
		}
	}

	/**
	 * The three order-list openers add the same PersonalOrderList and differ only in the selector
	 * value they pass.
	 */
	final void openUnConfirmOrderList() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			PersonalOrderList ll = (PersonalOrderList) container
					.Add(PersonalOrderList.class);
			if (ll != null) {
				ll.setSelector(2);// 设置未确认订单选择
			}
		}
	}

	final void openUnFeedbackOrderList() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			PersonalOrderList ll = (PersonalOrderList) container
					.Add(PersonalOrderList.class);
			if (ll != null) {
				ll.setSelector(3);// 设置未评论的订单
			}
		}
	}

	final void openUnPaidOrderList() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			PersonalOrderList ll = (PersonalOrderList) container
					.Add(PersonalOrderList.class);
			if (ll != null) {
				ll.setSelector(1);// 设置未支付订单
			}
		}
	}

	/**
	 * All ten rows share one listener, which tells them apart by object identity.
	 */
	private void setHandler() {
		mTwoCodeLLy.setOnClickListener(onClick);
		mAddressListLLY.setOnClickListener(onClick);
		mInnerMailLLY.setOnClickListener(onClick);
		mCouponListLLY.setOnClickListener(onClick);
		mUleCardListLLy.setOnClickListener(onClick);
		mFavoriteLLy.setOnClickListener(onClick);
		mLogisticTestLLy.setOnClickListener(onClick);
		mUnPaidHeaderLLy.setOnClickListener(onClick);
		mUnConfirmLLy.setOnClickListener(onClick);
		mUnFeedbackLLy.setOnClickListener(onClick);
	}

	/**
	 * Sends an order-confirm request with a fixed item string. On returnCode 0 it adds
	 * OrderComfirm to the container and hands it the response. Any other result only ends the
	 * loading indicator.
	 */
	private void testInterface() {
		AsyncShoppingOrderConfirmInfoService orderConfirmInfoService = new AsyncShoppingOrderConfirmInfoService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, "personal"
						+ sdkcontext.msgid, sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				"33041501:330415:2:20.0,2619801:26198:1:364.00,2623801:26238:1:74");
		orderConfirmInfoService
				.setOnOrderConfirmInfoServiceLinstener(new OrderConfirmInfoServiceLinstener() {
					@Override
					public void Start(httptaskresult result) {
						sdkcontext.startLoading(Personal.this.mContext);
					}

					@Override
					public void Success(httptaskresult result,
							OrderConfirmInfo data) {
						sdkcontext.endLoading();
						if (data != null && data.returnCode == 0) {
							WGTContainer container = (WGTContainer) getParent();
							if (container != null) {
								OrderComfirm item = (OrderComfirm) container
										.Add(OrderComfirm.class);
								if (item != null) {
									item.setData(data);
								}
							}
						}
					}

					@Override
					public void Failure(httptaskresult result) {
						sdkcontext.endLoading();
					}
				});
		try {
			orderConfirmInfoService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = "我的邮乐";
		return data;
	}

	public void UleEventEntry(WGTContainer containers, UleEvent evevt) {
		switch (evevt.Event) {
		// 初始化未支付订单数
		case 4609:
			mUnpaidNumbers = ((UleEventPersonOrderInfo) evevt).totalUnpaid;
			if (mUnpaidNumbers <= 0) {
				mUnPaidTV.setText("0");
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else {
				mUnPaidTV.setText(new StringBuilder(String.valueOf(
						mUnpaidNumbers)).toString());
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}
			break;

		// 增加未支付订单数
		case 4610:
			// Adds a signed delta. For example, a counter of 2 with addUnpaid = -3 stores -1, and
			// the display shows "0" in white.
			UleEventPersonOrderInfo event = ((UleEventPersonOrderInfo) evevt);
			mUnpaidNumbers += event.addUnpaid;
			if (mUnpaidNumbers <= 0) {
				mUnPaidTV.setText("0");
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else {
				mUnPaidTV.setText(new StringBuilder(String.valueOf(
						mUnpaidNumbers)).toString());
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}
			break;

		// 未支付转为未确认
		case 4611:
			// Moves the same amount from unpaid to unconfirmed. For example, unpaid 3 and
			// unconfirmed 1 with a value of 2 become 1 and 3. The feedback count is left alone.
			UleEventPersonOrderInfo subUnpaid_addUnconfirmEvent = ((UleEventPersonOrderInfo) evevt);
			mUnpaidNumbers -= subUnpaid_addUnconfirmEvent.subUnpaid_addPaid;
			mUncomfirmNumbers += subUnpaid_addUnconfirmEvent.subUnpaid_addPaid;
			if (mUnpaidNumbers <= 0) {
				mUnPaidTV.setText("0");
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else {
				mUnPaidTV.setText(new StringBuilder(String.valueOf(
						mUnpaidNumbers)).toString());
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}

			if (mUncomfirmNumbers <= 0) {
				mUnConfirmTV.setText("0");
				mUnConfirmTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else {
				mUnConfirmTV.setText(new StringBuilder(String
						.valueOf(mUncomfirmNumbers)).toString());
				mUnConfirmTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}
			break;

		// 初始化全部订单数
		case 4612:
			UleEventPersonOrderInfo initBySubOrder = (UleEventPersonOrderInfo) evevt;
			// Logs the counts as they were before this event replaces them.
			UleLog.debug(toString(), "umPaid" + mUnpaidNumbers + "||"
					+ mUnFeedbackNumbers + "||" + mUncomfirmNumbers);

			// Each total replaces its counter only when it is zero or positive. A negative total
			// leaves both the counter and its text unchanged.
			if (initBySubOrder.totalUnpaid == 0) {
				mUnpaidNumbers = 0;
				mUnPaidTV.setText("0");
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else if (initBySubOrder.totalUnpaid > 0) {
				mUnpaidNumbers = initBySubOrder.totalUnpaid;
				mUnPaidTV.setText(new StringBuilder(String.valueOf(mUnpaidNumbers))
						.toString());
				mUnPaidTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}

			if (initBySubOrder.totalUnConfirm == 0) {
				mUncomfirmNumbers =  initBySubOrder.totalUnConfirm;
				mUnConfirmTV.setText("0");
				mUnConfirmTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));

			} else if (initBySubOrder.totalUnConfirm > 0) {
				mUncomfirmNumbers =  initBySubOrder.totalUnConfirm;
				mUnConfirmTV.setText(new StringBuilder(String.valueOf(mUncomfirmNumbers))
						.toString());
				mUnConfirmTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}

			if (initBySubOrder.totalUnFeedback == 0) {
				mUnFeedbackNumbers = initBySubOrder.totalUnFeedback;
				mUnFeedbackTV.setText("0");
				mUnFeedbackTV.setTextColor(mContext.getResources().getColor(
						R.color.white_com_norvavel_ule_android_lib));
			} else if (initBySubOrder.totalUnFeedback > 0) {
				mUnFeedbackNumbers = initBySubOrder.totalUnFeedback;
				mUnFeedbackTV.setText(new StringBuilder(String.valueOf(mUnFeedbackNumbers))
						.toString());
				mUnFeedbackTV.setTextColor(mContext.getResources().getColor(
						R.color.address_red_com_norvavel_ule_android_lib));
			}
			break;

		// 扫码回调
		case 1794:
			UleEventBarCode mUleEventBarCode = (UleEventBarCode) evevt;
			if (mUleEventBarCode != null && mUleEventBarCode.barCode != null
					&& !mUleEventBarCode.barCode.equals("")
					&& isUrl(mUleEventBarCode.barCode)) {
				WGTContainer bcontainer = (WGTContainer) getParent();
				if (bcontainer != null) {
					 
					ProductDetail pd = (ProductDetail) bcontainer
							.Add(ProductDetail.class);
					pd.getData(mUleEventBarCode.barCode);
				}
			}
			break;
		}
	}

	public boolean isUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * This field is initialised before a constructor body runs, so it is already set when initView
	 * calls setHandler. A view that is not one of the ten rows is ignored.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mTwoCodeLLy) {
				openTwoCodeLayout();
			} else if (v == mAddressListLLY) {
				openAddressList();
			} else if (v == mInnerMailLLY) {
				openInnerMailLayout();
			} else if (v == mCouponListLLY) {
				openCouponListLayout();
			} else if (v == mFavoriteLLy) {
				openFavoriteLayout();
			} else if (v == mUleCardListLLy) {
				openUleCardListLayout();
			} else if (v == mLogisticTestLLy) {
				openLogisticLayout();
			} else if (v == mUnPaidHeaderLLy) {
				openUnPaidOrderList();
			} else if (v == mUnConfirmLLy) {
				openUnConfirmOrderList();
			} else if (v == mUnFeedbackLLy) {
				openUnFeedbackOrderList();
			}
		}
	};

}
