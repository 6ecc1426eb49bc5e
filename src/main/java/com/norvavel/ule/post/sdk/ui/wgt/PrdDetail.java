/*
 * Shows one product's detail page as a RelativeLayout: it inflates its layout, wires click, grid
 * and text listeners, fetches the product by list id, and fills the color and specification
 * pickers, price, stock tip, comment count, promotions and payment methods. The parent
 * WGTContainer delivers event 3846 to UleEventEntry, which calls getdata. getdata posts a runnable
 * that measures the grid and installs the float-bar handler once, then calls getData to reset
 * state and start the request. On success the product is stored in _product and setData fills the
 * page in a fixed order. The selection fields mColorId and mSpecId, and the quantity fields
 * nNumber and mLimitNumber, are shared by the grid clicks, quantity buttons, text watcher and the
 * cart and favorite requests. Navigation to the cart, comments and description goes through the
 * parent container.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingAddCartService;
import com.norvavel.ule.api.service.ShoppingAddFavoriteService;
import com.norvavel.ule.api.service.ShoppingCommentQueryService;
import com.norvavel.ule.api.service.ShoppingDelFavoriteService;
import com.norvavel.ule.api.service.ShoppingItemsByListIdService;
import com.norvavel.ule.api.service.android.AsyncShoppingAddCartService;
import com.norvavel.ule.api.service.android.AsyncShoppingAddFavoriteService;
import com.norvavel.ule.api.service.android.AsyncShoppingCommentQueryService;
import com.norvavel.ule.api.service.android.AsyncShoppingDelFavoriteService;
import com.norvavel.ule.api.service.android.AsyncShoppingItemsByListIdService;
import com.norvavel.ule.common.domain.CommentsViewModle;
import com.norvavel.ule.common.domain.PrdColor;
import com.norvavel.ule.common.domain.PrdImage;
import com.norvavel.ule.common.domain.PrdIteminfo;
import com.norvavel.ule.common.domain.PrdSpecification;
import com.norvavel.ule.common.domain.ProductViewModle;
import com.norvavel.ule.common.domain.PromotionDesc;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.Main;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.ColorAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.PayMethodsAdapter;
import com.norvavel.ule.post.sdk.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.post.sdk.ui.component.MyGridView;
import com.norvavel.ule.post.sdk.ui.component.UleScrollView;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.util.String2Double;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The methodName values are plain strings that match the public methods Sent2Back and
 * UleEventEntry declared below; the compiler does not check them, so renaming either method means
 * updating its annotation too.
 */
@HeadFootVisibility(head = 1, foot = 2)
@Lifestyle(life = 1, refresh = 2, trace = 4)
@Sent2Back(methodName = "Sent2Back")
@UleEventEntry(methodName = "UleEventEntry")
public class PrdDetail extends RelativeLayout implements IHeaderHandler {
	final static public String DES = "PrdDetail";
	Context mContext;

	LinearLayout mFloatBarTopLLy, mFloatBarDownLLy, mProductInfoLLy,
			mRecommendLLy, mSmallIconLLy, mSelectedTotalTipLLy,
			mSelectTotalLLy;
	private LinearLayout mPriceShowLLy, mPriceTotalLLy,
			mNumberTotalLLy, mGiftInfoLLY, mSelectedColorLLy,
			mSelectedSpecialLLy;
	private View mSelectedLineV, mGiftInfoView;
	private TextView mFloatBarTitleTopTV, mFloatBarTitleDownTV,
			mSelectInfoTV, mCartNumberTV, mItemsNumberTV,
			mItemsCommentNumbersTV, mNumberTipTV;
	TextView mSelectTipTV, mTotalShowPriceTV;
	private TextView mGiftGiftTV, mGiftReduceTV, mPriceMarketTV, mPriceSaleTV;
	private ImageView mPriceIconIMG;
	ImageView mNumberAddBTN, mNumberReduceBTN, mFloatBarImageDownIMG,
			mFloatBarImageTopIMG, mSelectIconIMG;
	EditText mNumberEditBTN;
	RelativeLayout m2Cart;
	Button mAddCartBTN;
	/**
	 * Quantity shown in the edit box. getData resets it to 1, the reduce button and text watcher
	 * keep it at or above mLimitNumber, and setAddtocar re-reads it from the text before sending.
	 */
	int nNumber = 1;
	/**
	 * Minimum quantity. It stays 1 unless loadNumberInfo finds limitWay 4 with limitNum above 1,
	 * and getData resets it to 1 for each new product.
	 */
	int mLimitNumber = 1;
	private MyGridView mItemsMehtodsGRD;
	MyGridView mSelectedColorGRD, mSelectedSpecialGRD;
	/**
	 * Null until a product request succeeds; onClick refuses every control except the cart link
	 * while it is null.
	 */
	ProductViewModle _product = null;
	private String clmId = "";
	private List itemInfos = null;
	List specifications = null;
	private List colors = null;
	ColorAdapter mColorAdapter;
	ColorAdapter mSpecificationAdapter;
	private String mSpecialName;
	private String mColorName;
	private String mFeedbackListid;
	/**
	 * Together with mSpecId, this identifies the chosen item. setColor and setSpecification set
	 * it, and getColorAndSpecification and getSelectItem match it against itemInfos.
	 */
	private String mColorId;
	private String mListId;
	private String mMarketPrice;
	private String mStorage;
	private String mLimitNum;
	/**
	 * Kept as a string for String2Double arithmetic; refreshUI may overwrite it with the
	 * discounted price, which the text watcher then multiplies by the quantity.
	 */
	String mSalePrice;
	String mSpecId;
	private String mDecode;
	String mRMB;
	private String mComments;
	private UleScrollView mUleScrollView;
	private ImageFlipperForBigPic mViewFlipper;
	private RotateAnimation mRotateAnimation;
	/**
	 * Favorite state for the current product. onClick sets it from the heart icon's tag just
	 * before getFavorite reads it to choose between adding and deleting.
	 */
	boolean isFarivote = false;
	private AsyncShoppingItemsByListIdService prddetail = null;
	/**
	 * Last float-bar position applied, so onFloatBarEvent only changes visibility when the
	 * position actually changes.
	 */
	UleScrollView.FloatType mCurrentFloatType = UleScrollView.FloatType.BUTTOMFLOAT;
	/**
	 * Set after the first getdata run so that measuring and float-bar setup happen once per view.
	 */
	boolean isInitEnd = false;
	private UleScrollView.onScrollEvent mUleEvent;
	final private int ANIMATIME = 600;
	/**
	 * Width of the color grid in pixels, read in afterInitView; it is 0 if read before layout,
	 * which would make every column-width test in getGridNumsInColumn fail.
	 */
	private int mGridColorWidth;

	public PrdDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PrdDetail(Context context) {
		super(context);
		initView();
	}

	/**
	 * Delegates to the one-argument constructor, so initView runs exactly once here as well.
	 */
	public PrdDetail(Context context, Action action) {
		this(context);
	}

	public PrdDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	final void addItems2Cart() {
		setAddtocar();
	}

	/**
	 * Empty text counts as mLimitNumber - 1, so pressing add on an empty box yields the minimum;
	 * for example, with a limit of 3, empty becomes 2, and adding gives 3. Reducing never goes
	 * below mLimitNumber. The final setText triggers mTextWater, which recomputes the total price.
	 * Non-numeric text makes new Integer throw NumberFormatException.
	 */
	final void addOrReduceNumbers(boolean isAdd) {
		if (isAdd) {
			nNumber = new Integer((mNumberEditBTN.getText().toString()
					.equals("")) ? mLimitNumber - 1 + ""
					: mNumberEditBTN.getText().toString());
			nNumber = nNumber + 1;
		} else {
			nNumber = new Integer((mNumberEditBTN.getText().toString()
					.equals("")) ? mLimitNumber - 1 + ""
					: mNumberEditBTN.getText().toString());
			nNumber = nNumber - 1;
			if (nNumber < mLimitNumber) {
				nNumber = mLimitNumber;
			}
		}
		mNumberEditBTN.setText(nNumber + "");
	}

	/**
	 * Needs a completed layout so that getWidth is non-zero; getdata calls it from a posted
	 * runnable for that reason. The color row starts hidden until setColor decides whether to show
	 * it.
	 */
	final void afterInitView() {
		mGridColorWidth = mSelectedColorGRD.getWidth();
		mSelectedColorLLy.setVisibility(View.GONE);
	}

	/**
	 * The parent must be a WGTContainer or the cast throws; a detached view has no parent, and
	 * then nothing is sent. Sends event 3073 with Cart's class name.
	 */
	final void clearPrdLayout() {
		WGTContainer container = (WGTContainer) this.getParent();
		if (container != null) {
			container.dispatchUleEvent(new UleEventWGT(3073, Cart.class
					.getName()));
		}
	}

	/**
	 * The cell layout is inflated only to borrow its TextView paint for measuring. The grid takes
	 * the smallest column count any name needs, so the widest name fits; for example, names that
	 * allow 4, 3 and 4 columns give 3. A null or empty list returns before any adapter is created,
	 * leaving the previous one in place.
	 */
	private void colorlist(List list) {
		View mlly = LayoutInflater.from(mContext)
				.inflate(R.layout.color_adapter_com_norvavel_ule_android_lib, null);
		TextView mTV = (TextView) mlly
				.findViewById(R.id.color_adapter_button_com_norvavel_ule_android_lib);
		int numcolumn = 4;
		if (list == null || list != null && list.size() <= 0) {
			return;
		}
		List str = new ArrayList();
		for (int i = 0, len = list.size(); i < len; i++) {
			str.add(((PrdColor) list.get(i)).colorName);
			int temcount = getGridNumsInColumn(
					((PrdColor) list.get(i)).colorName, mTV.getPaint(),
					mTV.getTextScaleX());
			if (numcolumn >= temcount) {
				numcolumn = temcount;
			}
		}
		mSelectedColorGRD.setNumColumns(numcolumn);
		mColorAdapter = new ColorAdapter(getContext(), str);
		mSelectedColorGRD.setAdapter(mColorAdapter);
	}

	/**
	 * The item id comes from getSelectItem, or from the first item when no selection matches. Both
	 * success and error replies clear isFarivote, but only a 0 return code resets the icon tags
	 * and images through deleteSuccess. Network failure only closes the loading indicator.
	 */
	private void delFavorite() {
		AsyncShoppingDelFavoriteService deleteservice = new AsyncShoppingDelFavoriteService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, getClmId()
						+ "&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, _product.listId + "",
				((getSelectItem() == null) ? ((PrdIteminfo) _product.itemInfos
						.get(0)).itemId + "" : getSelectItem().itemId + ""),
				sdkcontext.getSessionID());
		deleteservice
				.setDelFavoriteServiceLinstener(new ShoppingDelFavoriteService.DelFavoriteServiceLinstener() {

					@Override
					public void Start(httptaskresult mhttptaskresult) {
						sdkcontext.startLoading(getContext());
					}

					@Override
					public void Success(httptaskresult mhttptaskresult,
							ResultViewModle mResultViewModle) {
						sdkcontext.endLoading();
						if (mResultViewModle != null
								&& mResultViewModle.returnCode == Integer
										.valueOf("0000")) {
							mFloatBarImageDownIMG.setTag(false);
							mFloatBarImageTopIMG.setTag(false);
							deleteSuccess();
							isFarivote = false;
						} else if (mResultViewModle != null) {
							sdkcontext.openToast(mContext,
									mResultViewModle.returnMessage);
							isFarivote = false;
						}
					}

					@Override
					public void Failure(httptaskresult mhttptaskresult) {
						sdkcontext.endLoading();
					}
				});
		try {
			deleteservice.getData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Resets both heart icons, since the top and bottom float bars each show one and either may be
	 * visible.
	 */
	final void deleteSuccess() {
		isFarivote = false;
		Toast.makeText(getContext(), "取消收藏成功!", Toast.LENGTH_SHORT).show();
		mFloatBarImageDownIMG
				.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
		mFloatBarImageTopIMG
				.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
	}

	/**
	 * Never returns null, because callers append "&msgid=" and search the text directly.
	 */
	private String getClmId() {
		if (clmId == null) {
			clmId = "";
		}
		return clmId;
	}

	/**
	 * Scans itemInfos for the first item whose colorId equals mColorId and whose specificationId
	 * equals mSpecId, where a null mSpecId matches only a null id. The first match copies names,
	 * prices, item id, limit and storage into the fields, shows its images and redraws prices
	 * through refreshUI. Without a match those fields keep their earlier values. Expects setColor
	 * to have set mColorId first.
	 */
	final void getColorAndSpecification() {
		for (int i = 0, len = _product.itemInfos.size(); i < len; i++) {
			if (!mColorId.equals(((PrdIteminfo) _product.itemInfos.get(i)).colorId)
					|| (mSpecId == null ? ((PrdIteminfo) _product.itemInfos.get(i)).specificationId != null
							: !mSpecId
							.equals(((PrdIteminfo) _product.itemInfos.get(i)).specificationId))) {
				continue;
			}
			mColorName = ((PrdIteminfo) _product.itemInfos.get(i)).colorName;
			mSpecialName = ((PrdIteminfo) _product.itemInfos.get(i)).specificationName;
			mSalePrice = ((PrdIteminfo) _product.itemInfos.get(i)).salePrice;
			mMarketPrice = ((PrdIteminfo) _product.itemInfos.get(i)).marketPrice;
			mListId = ((PrdIteminfo) _product.itemInfos.get(i)).itemId;
			mLimitNum = _product.limitNum;
			mStorage = ((PrdIteminfo) _product.itemInfos.get(i)).storage;
			mViewFlipper.setVisibility(View.VISIBLE);
			setImagaAndPrice(((PrdIteminfo) _product.itemInfos.get(i)).image,
					((PrdIteminfo) _product.itemInfos.get(i)).salePrice,
					((PrdIteminfo) _product.itemInfos.get(i)).itemId);
			refreshUI();
			break;
		}
		// Runs with or without a match, so the quantity tip and minimum follow the current storage
		// and limit fields.
		loadNumberInfo();
	}

	/**
	 * A reply with return code 0 goes to showprdcomm; any other reply goes to ErroCodeFilter,
	 * where code 1902 marks the product as having no comments. Exceptions raised while building or
	 * starting the request are only printed.
	 */
	private void getComment(String listid) {
		try {
			AsyncShoppingCommentQueryService commentservice = new AsyncShoppingCommentQueryService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo, getClmId()
							+ "&msgid=", sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(), listid,
					1, 3);
			commentservice
					.setCommentQueryServiceLinstener(new ShoppingCommentQueryService.CommentQueryServiceLinstener() {

						@Override
						public void Start(httptaskresult mhttptaskresult) {

						}

						@Override
						public void Success(httptaskresult mhttptaskresult,
								CommentsViewModle mCommentsViewModle) {
							sdkcontext.endLoading();
							if (mCommentsViewModle != null
									&& mCommentsViewModle.returnCode == 0) {
								showprdcomm(mCommentsViewModle);
							} else if (mCommentsViewModle != null) {
								ErroCodeFilter(mhttptaskresult,
										mCommentsViewModle);
							}
						}

						@Override
						public void Failure(httptaskresult mhttptaskresult) {
							sdkcontext.endLoading();
						}
					});
			commentservice.getData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Clears product, quantity, limit and price before anything else, so a failed or offline load
	 * never leaves the old product's values in use. Offline, it shows a toast and blanks the page
	 * through onInitView. Otherwise it resets the promotions, favorite icons and cart badge, then
	 * starts the request. Only a reply with return code 0 and a non-null listId is accepted and
	 * passed on to setData.
	 */
	final void getData(String listId) {
		_product = null;
		nNumber = 1;
		mLimitNumber = 1;
		mSalePrice = "0";
		mNumberEditBTN.setText(nNumber + "");
		if (!sdkcontext.device.deviceInfo.isNetconnected()) {
			sdkcontext.openToast(mContext, "没有网络!");
			onInitView();
		} else {
			// setPromotionInfo appends rows, so rows from the previous product must be removed
			// first.
			if (mGiftInfoLLY.getChildCount() > 0) {
				mGiftInfoLLY.removeAllViews();
				mGiftInfoLLY.setVisibility(GONE);
				mGiftInfoView.setVisibility(GONE);
			}
			mFloatBarImageDownIMG.setTag(false);
			mFloatBarImageTopIMG.setTag(false);
			isFarivote = false;
			mFloatBarImageDownIMG
					.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
			mFloatBarImageTopIMG
					.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
			showCarItems(Main.cartNumber);
			prddetail = new AsyncShoppingItemsByListIdService(
					sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
					sdkcontext.user, sdkcontext.device.deviceInfo, getClmId()
							+ "&msgid=", sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(), listId);
			prddetail
					.setItemsByListIdServiceLinstener(new ShoppingItemsByListIdService.ItemsByListIdServiceLinstener() {

						@Override
						public void Success(httptaskresult mhttptaskresult,
								ProductViewModle mProductViewModle) {
							sdkcontext.endLoading();
							if (mProductViewModle != null
									&& mProductViewModle.returnCode == 0
									&& mProductViewModle.listId != null) {
								_product = mProductViewModle;
								setData();
							} else if (mProductViewModle != null) {
								ErroCodeFilter(mhttptaskresult,
										mProductViewModle);
							}
						}

						@Override
						public void Start(httptaskresult mhttptaskresult) {
							sdkcontext.startLoading(mContext);
						}

						@Override
						public void Failure(httptaskresult mhttptaskresult) {
							sdkcontext.endLoading();
							onInitView();
						}
					});
			try {
				prddetail.getData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Without a product it only shows a toast; otherwise it adds or deletes the favorite according
	 * to isFarivote.
	 */
	final void getFavorite() {
		if (_product == null) {
			sdkcontext.openToast(mContext, "无商品信息，请重新选择！");
		} else if (isFarivote == false) {
			saveFavorite();
		} else if (isFarivote == true) {
			delFavorite();
		}
	}

	/**
	 * The estimated text width is measureText plus textScaleX for each gap between characters. It
	 * is compared with the width per cell after subtracting a 10dp gap for each column. For
	 * example, with a 400px grid and a 10dp gap of 20px, a 4-column cell is (400-80)/4 = 80 and a
	 * 3-column cell is (400-60)/3 = 113. Text 50 wide gives 4 columns, text 90 wide gives 3, and
	 * text 120 wide gives 2.
	 */
	private int getGridNumsInColumn(String str, Paint mPaint,
			Float textScaleXPx) {
		UleLog.debug(toString(), "paint :"
				+ (mPaint.measureText(str) + textScaleXPx * (str.length() - 1)));
		if (mPaint.measureText(str) + textScaleXPx * (str.length() - 1) >= (mGridColorWidth - UtilTools
				.dip2Px(mContext, 10) * 4) / 4) {
			if (mPaint.measureText(str) + textScaleXPx * (str.length() - 1) >= (mGridColorWidth - UtilTools
					.dip2Px(mContext, 10) * 3) / 3) {
				return 2;
			} else {
				return 3;
			}

		} else {
			return 4;
		}
	}

	/**
	 * Builds a JSON object by string concatenation with uuid, channel MOBILE and ref_url. ref_url
	 * is the part of clmId after "&Rmdid="; for example, "abc&Rmdid=77" gives "77". When the
	 * marker is missing, or sits at position 0, ref_url is empty.
	 */
	private String getItemTrack() {
		StringBuffer buf = new StringBuffer();
		String uuid = sdkcontext.device.deviceInfo.getUUID();
		String refUrl = getClmId();
		if (refUrl != null && refUrl.length() > 0
				&& refUrl.indexOf("&Rmdid=") > 0) {
			refUrl = refUrl.substring(refUrl.indexOf("&Rmdid=") + 7);
		} else {
			refUrl = "";
		}

		buf.append("{").append("\"").append("uuid").append("\"").append(":")
				.append("\"").append(uuid).append("\"").append(",")
				.append("\"").append("channel").append("\"").append(":")
				.append("\"").append("MOBILE").append("\"").append(",")
				.append("\"").append("ref_url").append("\"").append(":")
				.append("\"").append(refUrl).append("\"").append("}");
		return buf.toString();
	}

	/**
	 * When both mColorId and mSpecId are null or blank, the first item is used. Otherwise it
	 * returns the first item that matches on both ids, on the specification alone when mColorId is
	 * null, or on the color alone when mSpecId is null. It returns null when nothing matches, and
	 * every caller then falls back to item 0.
	 */
	private PrdIteminfo getSelectItem() {
		PrdIteminfo selectItem = null;
		// 如果未选择颜色和规格都为空，取第一条作为可加入的信息
		if ((mColorId != null && mColorId.trim().length() != 0)
				|| (mSpecId != null && mSpecId.trim().length() != 0)) {
			if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
				for (int i = 0; i < _product.itemInfos.size(); i++) {
					PrdIteminfo item = (PrdIteminfo) _product.itemInfos.get(i);
					if (item != null
							&& ((mColorId != null
									&& item.colorId != null
									&& mColorId.equals(item.colorId)
									&& mSpecId != null
									&& item.specificationId != null && mSpecId
										.equals(item.specificationId))
									|| (mColorId == null
											&& mSpecId != null
											&& item.specificationId != null && mSpecId
												.equals(item.specificationId)) || (mColorId != null
									&& item.colorId != null
									&& mColorId.equals(item.colorId)
									&& mSpecId == null))) {
						selectItem = item;
						break;
					}
				}
			}
		} else {
			if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
				selectItem = (PrdIteminfo) _product.itemInfos.get(0);
			}
		}
		return selectItem;
	}

	/**
	 * Passes the window y coordinate of the lower float bar to the scroll view as the point where
	 * the bars swap, then registers mUleEvent. Nothing happens until initFloatBarInfo has created
	 * the listener.
	 */
	private void getSelfPositionInfo() {
		int tempFloatBarLocations[] = new int[2];
		mFloatBarDownLLy.getLocationInWindow(tempFloatBarLocations);
		if (mUleEvent != null) {
			mUleScrollView.setFloatBarPosition(tempFloatBarLocations[1]);
			mUleScrollView.setOnScrollEvent(mUleEvent);
		}
	}

	/**
	 * Keeps totalCount in mComments so send2CommentLayout can pass it to FeedBack.
	 */
	private void haveComment(CommentsViewModle mCommentsViewModle) {
		isNoComment = false;
		mItemsCommentNumbersTV.setText(mCommentsViewModle.totalCount + "条");
		mComments = mCommentsViewModle.totalCount;
	}

	/**
	 * The context is cast to Activity, so this widget must live in an Activity context. Hiding
	 * goes through whichever view currently has focus; without one, only this view's focus is
	 * cleared.
	 */
	private void hideSoftKeyword() {
		InputMethodManager inputMgr = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Activity test = (Activity) this.getContext();
		View testview = test.getCurrentFocus();
		if (inputMgr != null && testview != null) {
			inputMgr.hideSoftInputFromWindow(testview.getWindowToken(), 0);
		}
		this.clearFocus();
	}

	/**
	 * Makes the image flipper a square as wide as the screen. The existing params object is edited
	 * during initView, before the first layout pass reads it.
	 */
	private void initBigPic() {
		RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) mViewFlipper
				.getLayoutParams();
		lm.height = this.getResources().getDisplayMetrics().widthPixels;
		lm.width = this.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Builds the scroll listener only once; later calls see a non-null mUleEvent and do nothing.
	 * Only the float-bar callback acts: TOPFLOAT shows the top bar and hides the lower one, and
	 * BUTTOMFLOAT does the reverse.
	 */
	final void initFloatBarInfo() {
		if (mUleEvent == null) {
			mUleEvent = new UleScrollView.onScrollEvent() {

				@Override
				public void onScrollIngEvent() {

				}

				@Override
				public void onScrollEndEvent(boolean stoped) {

				}

				@Override
				public void onFloatBarEvent(UleScrollView.FloatType Float) {
					if (mCurrentFloatType != Float) {
						switch (Float) {
						case TOPFLOAT:
							mFloatBarTopLLy.setVisibility(View.VISIBLE);
							mFloatBarDownLLy.setVisibility(View.INVISIBLE);
							break;
						case BUTTOMFLOAT:
							mFloatBarTopLLy.setVisibility(View.INVISIBLE);
							mFloatBarDownLLy.setVisibility(View.VISIBLE);
							break;
						}
						mCurrentFloatType = Float;
					}

				}
			};
			// Kept inside the null check so the listener and bar position are registered a single
			// time.
			getSelfPositionInfo();
		}

	}

	/**
	 * Inflates the layout into this view, looks up every child and then installs handlers. The
	 * lookups must come first, because setHandler and showCarItems use the fields they fill.
	 */
	private void initView() {
		mContext = this.getContext();
		this.setBackgroundColor(getResources().getColor(
				R.color.prddetail_white_com_norvavel_ule_android_lib));
		mRMB = getResources().getString(
				R.string.RMB_character_com_norvavel_ule_android_lib);
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.prddetail_layout_com_norvavel_ule_android_lib, this);
		mPriceSaleTV = (TextView) this
				.findViewById(R.id.prdDetial_salePrice_tv_com_norvavel_ule_android_lib);
		mPriceMarketTV = (TextView) this
				.findViewById(R.id.prdDetial_marketPrice_tv_com_norvavel_ule_android_lib);
		mPriceMarketTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mPriceTotalLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_priceShowTotal_lly_com_norvavel_ule_android_lib);
		mGiftInfoView = findViewById(R.id.prdDetail_giftInfo_v_com_norvavel_ule_android_lib);
		mPriceShowLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_priceShow_lly_com_norvavel_ule_android_lib);
		mProductInfoLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_itemsInfo_lly_com_norvavel_ule_android_lib);
		mUleScrollView = (UleScrollView) findViewById(R.id.prdDetail_scrollView_com_norvavel_ule_android_lib);
		mViewFlipper = (ImageFlipperForBigPic) findViewById(R.id.prdDetial_ViewFlipper_com_norvavel_ule_android_lib);
		mFloatBarTopLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_titileTop_lly_com_norvavel_ule_android_lib);
		mFloatBarDownLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_titileDown_lly_com_norvavel_ule_android_lib);
		mFloatBarImageDownIMG = (ImageView) this
				.findViewById(R.id.prdDetail_titleDown_pic_img_com_norvavel_ule_android_lib);
		mFloatBarImageTopIMG = (ImageView) this
				.findViewById(R.id.prdDetail_titleTop_pic_img_com_norvavel_ule_android_lib);
		mFloatBarTitleDownTV = (TextView) this
				.findViewById(R.id.prdDetail_titleDown_name_tv_com_norvavel_ule_android_lib);
		mFloatBarTitleTopTV = (TextView) this
				.findViewById(R.id.prdDetail_titleTop_name_tv_com_norvavel_ule_android_lib);
		mTotalShowPriceTV = (TextView) this
				.findViewById(R.id.prdDetail_totalPayPrice_tv_com_norvavel_ule_android_lib);
		mAddCartBTN = (Button) this
				.findViewById(R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		mSelectIconIMG = (ImageView) this
				.findViewById(R.id.prdDetail_smallIcon_img_com_norvavel_ule_android_lib);
		mSelectInfoTV = (TextView) this
				.findViewById(R.id.prdDetail_selectedColorInfo_tv_com_norvavel_ule_android_lib);
		mSelectTipTV = (TextView) this
				.findViewById(R.id.prdDetail_selecteingTop_tv_com_norvavel_ule_android_lib);
		mGiftInfoLLY = (LinearLayout) this
				.findViewById(R.id.prdDetail_giftInfo_lly_com_norvavel_ule_android_lib);
		mRecommendLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_userComment_lly_com_norvavel_ule_android_lib);
		m2Cart = (RelativeLayout) this
				.findViewById(R.id.prdDetail_toCart_rt_com_norvavel_ule_android_lib);
		mSelectedColorGRD = (MyGridView) this
				.findViewById(R.id.prdDetail_selectedColor_grd_com_norvavel_ule_android_lib);
		mSelectedColorLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_selectedColor_lly_com_norvavel_ule_android_lib);
		mSelectedSpecialGRD = (MyGridView) this
				.findViewById(R.id.prdDetail_selectedSpecial_grd_com_norvavel_ule_android_lib);
		mSelectedSpecialLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_selectedSpecial_lly_com_norvavel_ule_android_lib);
		mSelectTotalLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_selectedColorSpecial_lly_com_norvavel_ule_android_lib);
		mSelectedTotalTipLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_selectedInfoTotal_lly_com_norvavel_ule_android_lib);
		mSelectedLineV = findViewById(R.id.prdDetail_selectedDeviderLine_v_com_norvavel_ule_android_lib);
		mNumberAddBTN = (ImageView) this
				.findViewById(R.id.prdDetail_addNum_btn_com_norvavel_ule_android_lib);
		mNumberEditBTN = (EditText) this
				.findViewById(R.id.prdDetail_editNum_ET_com_norvavel_ule_android_lib);
		mNumberReduceBTN = (ImageView) this
				.findViewById(R.id.prdDetail_reduceNum_btn_com_norvavel_ule_android_lib);
		mNumberTipTV = (TextView) this
				.findViewById(R.id.prdDetail_numberTip_tv_com_norvavel_ule_android_lib);
		mNumberTotalLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_selectedNumbers_lly_com_norvavel_ule_android_lib);
		mSmallIconLLy = (LinearLayout) this
				.findViewById(R.id.prdDetail_smallIcon_lly_com_norvavel_ule_android_lib);
		mPriceIconIMG = (ImageView) this
				.findViewById(R.id.prdDetail_priceIcon_img_com_norvavel_ule_android_lib);
		mItemsNumberTV = (TextView) this
				.findViewById(R.id.prdDetail_itemsNumbers_tv_com_norvavel_ule_android_lib);
		mItemsMehtodsGRD = (MyGridView) this
				.findViewById(R.id.prdDetail_payMethod_grd_com_norvavel_ule_android_lib);
		mItemsCommentNumbersTV = (TextView) this
				.findViewById(R.id.prdDetail_itemsCommentNumbers_tv_com_norvavel_ule_android_lib);
		mCartNumberTV = (TextView) findViewById(R.id.prdDetial_toCartNum_tv_com_norvavel_ule_android_lib);
		this.initBigPic();
		setHandler();
		showCarItems(Main.cartNumber);
	}

	/**
	 * With limitWay 4 and limitNum above 1, limitNum becomes the minimum: nNumber is raised to it,
	 * and the tip shows the minimum followed by any stock. Otherwise the tip shows the stock
	 * count, or a low-stock message when storage is "0" or empty, because "0".startsWith holds for
	 * both. For example, storage "12" shows 12 pieces, and "0" shows the low-stock text.
	 * Non-numeric limitWay or limitNum makes parseInt throw.
	 */
	private void loadNumberInfo() {
		StringBuilder builder = new StringBuilder();
		if (Integer.parseInt(_product.limitWay) == 4
				&& Integer.parseInt(_product.limitNum) > 1) {
			mLimitNumber = Integer.parseInt(_product.limitNum);
			if (nNumber < mLimitNumber) {
				nNumber = mLimitNumber;
				mNumberEditBTN.setText(mLimitNumber + "");
			}
			builder.append("至少" + Integer.parseInt(_product.limitNum)
					+ "件起售");
			if (mStorage != null && !"".equals(mStorage)) {
				builder.append(",库存数量" + mStorage + "件");
			}
		} else {
			if (mStorage != null && !"".equals(mStorage)
					&& !"0".startsWith(mStorage)) {
				builder.append("库存数量" + mStorage + "件");
			} else if (mStorage != null && "0".startsWith(mStorage)) {
				builder.append("库存数量不足");
			}
		}
		// setText fires mTextWater, so the total price follows the adjusted quantity.
		mNumberEditBTN.setText(nNumber + "");
		mNumberTipTV.setText(builder.toString());
	}

	/**
	 * Keeps nNumber and the total price in step with the edit box. Empty text sets nNumber to the
	 * limit without changing the text. Exactly "0" is replaced by the limit, and that setText
	 * re-enters this watcher with the new text. Any other text is parsed, so "05" gives 5, while
	 * values under the limit are left for setAddtocar to reject. The total is mSalePrice times
	 * nNumber; for example, "12.5" times 3 shows 37.5.
	 */
	private TextWatcher mTextWater = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the caret at the end while the text is replaced.
			moveCursor();
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(s.toString())) {
				nNumber = mLimitNumber;
			} else if ("0".startsWith(s.toString())) {
				mNumberEditBTN.setText(mLimitNumber + "");
				nNumber = mLimitNumber;
			} else {
				nNumber = new Integer(s.toString());
			}
			mTotalShowPriceTV.setText(mRMB
					+ StringHelper.priceformat.format(String2Double.mul(
							mSalePrice, nNumber + "")));
			moveCursor();
		}
	};

	/**
	 * Puts the caret after the last character; an empty box is skipped because there is no
	 * position to select.
	 */
	final void moveCursor() {
		Editable etext = mNumberEditBTN.getText();
		if (etext.length() >= 1) {
			Selection.setSelection(etext, etext.length());
		}
	}

	/**
	 * Sets the flag that makes onClick show a toast instead of opening the comment page.
	 */
	private void noComment4View() {
		isNoComment = true;
		mItemsCommentNumbersTV.setText("0条");
	}

	/**
	 * Blank state used when there is no network or the product request fails. Prices and images
	 * become invisible rather than gone, so the layout keeps its size.
	 */
	final void onInitView() {
		isNoComment = false;
		isFarivote = false;
		mGiftInfoLLY.setVisibility(GONE);
		mGiftInfoView.setVisibility(GONE);
		if (mGiftInfoLLY.getChildCount() > 0) {
			mGiftInfoLLY.removeAllViews();
		}
		mSelectedColorLLy.setVisibility(GONE);
		mSelectedSpecialLLy.setVisibility(GONE);
		mFloatBarTitleDownTV.setText("");
		mFloatBarTitleTopTV.setText("");
		mFloatBarImageDownIMG.setTag(false);
		mFloatBarImageTopIMG.setTag(false);
		mFloatBarImageDownIMG
				.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
		mFloatBarImageTopIMG
				.setImageResource(R.drawable.prddetail_favorate_noselect_com_norvavel_ule_android_lib);
		mPriceTotalLLy.setVisibility(View.INVISIBLE);
		mViewFlipper.setVisibility(INVISIBLE);
		mItemsCommentNumbersTV.setText("");
	}

	/**
	 * Sends event 257 to the parent after a successful add to the cart.
	 */
	final void refreshAddNumbersShow() {
		WGTContainer container = (WGTContainer) this.getParent();
		if (container != null) {
			container.dispatchUleEvent(new UleEvent(257));
		}
	}

	/**
	 * Shows the market price struck through, then the sale price. When a discountRate exists, the
	 * sale price becomes sale × (1 − rate); for example, "100" with rate "0.2" gives 80.
	 * mSalePrice is overwritten with that value, and getColorAndSpecification reloads the
	 * undiscounted price before each call, so the discount applies once per selection. The price
	 * icon is then scaled to the price row's height.
	 */
	private void refreshUI() {
		mPriceMarketTV.setText(mRMB
				+ StringHelper.priceformat.format(Double.valueOf(mMarketPrice)));
		String mrealpaice = "";
		if (_product.promotionDescOBJ != null
				&& _product.promotionDescOBJ.discountRate != null) {
			mrealpaice += String2Double.mul(
					mSalePrice,
					String2Double.sub("1",
							_product.promotionDescOBJ.discountRate) + "");
		}
		if (!mrealpaice.equals(""))
			mSalePrice = mrealpaice;
		mPriceSaleTV.setText(mRMB
				+ StringHelper.priceformat.format(Double.valueOf(mSalePrice)));
		mPriceShowLLy.setVisibility(View.VISIBLE);
		requestLayout();
		mPriceTotalLLy.setVisibility(View.VISIBLE);
		// getHeight returns the size from the previous layout pass, because requestLayout does not
		// measure synchronously.
		int height = (int) (mPriceShowLLy.getHeight());
		mPriceIconIMG.getLayoutParams().height = height;
		Bitmap map = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.prddetail_price_icon_com_norvavel_ule_android_lib);
		// Keeps the bitmap's aspect ratio; for example, a row height of 60 and a 40×30 bitmap give
		// a width of 80.
		int temp = height * map.getWidth() / map.getHeight();
		mPriceIconIMG.getLayoutParams().width = temp;
		mPriceIconIMG.setImageBitmap(map);
		mItemsNumberTV.setText(mListId);
	}

	/**
	 * A return code of 0 marks both heart icons as selected and sets isFarivote. Any other reply
	 * clears the tags and goes to ErroCodeFilter, which shows a dialog for code 9999 on the
	 * favorite-add URL. A network failure only closes the loading indicator.
	 */
	private void saveFavorite() {
		AsyncShoppingAddFavoriteService addservice = new AsyncShoppingAddFavoriteService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, getClmId()
						+ "&msgid=", sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, _product.listId + "",
				((getSelectItem() == null) ? ((PrdIteminfo) _product.itemInfos
						.get(0)).itemId + "" : getSelectItem().itemId + ""),
				sdkcontext.getSessionID());
		addservice
				.setAddFavoriteServiceLinstener(new ShoppingAddFavoriteService.AddFavoriteServiceLinstener() {

					@Override
					public void Start(httptaskresult mhttptaskresult) {
						sdkcontext.startLoading(getContext());
					}

					@Override
					public void Success(httptaskresult mhttptaskresult,
							ResultViewModle mResultViewModle) {
						sdkcontext.endLoading();
						if (mResultViewModle != null
								&& mResultViewModle.returnCode == Integer
										.valueOf("0000")) {
							sdkcontext.openToast(getContext(), "收藏成功");
							mFloatBarImageDownIMG.setTag(true);
							mFloatBarImageTopIMG.setTag(true);
							mFloatBarImageDownIMG
									.setImageResource(R.drawable.prddetail_favorate_selected_com_norvavel_ule_android_lib);
							mFloatBarImageTopIMG
									.setImageResource(R.drawable.prddetail_favorate_selected_com_norvavel_ule_android_lib);
							isFarivote = true;
						} else if (mResultViewModle != null) {
							mFloatBarImageDownIMG.setTag(false);
							mFloatBarImageTopIMG.setTag(false);
							isFarivote = false;
							ErroCodeFilter(mhttptaskresult, mResultViewModle);
						}
					}

					@Override
					public void Failure(httptaskresult mhttptaskresult) {
						sdkcontext.endLoading();
					}
				});
		try {
			addservice.getData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends event 12288 to the parent; onClick calls clearPrdLayout just before this.
	 */
	final void send2CartLayout() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			container.dispatchUleEvent(new UleEvent(12288));
		}
	}

	/**
	 * Adds a FeedBack widget to the container and hands it the list id and comment count saved by
	 * showprdinfo and haveComment.
	 */
	final void send2CommentLayout() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			FeedBack mFBWGT = (FeedBack) container.Add(FeedBack.class);
			if (mFBWGT != null) {
				mFBWGT.getComment(mFeedbackListid, mComments);
			}
		}

	}

	/**
	 * Does nothing until a product with a description URL has loaded.
	 */
	final void send2ProductDetail() {
		WGTContainer container = (WGTContainer) getParent();
		if (container != null && _product != null
				&& _product.listDescUrl != null) {
			ProductDetail mPDWGT = (ProductDetail) container
					.Add(ProductDetail.class);
			if (mPDWGT != null) {
				mPDWGT.getData(_product.listDescUrl);
			}
		}
	}

	/**
	 * Non-null while an add-to-cart request is pending. setAddtocar ignores taps until the Success
	 * or Failure callback sets it back to null.
	 */
	AsyncShoppingAddCartService service = null;

	/**
	 * Checks run in order: the text must parse as an integer, be above 0, and not exceed the
	 * selected item's storage. When limitWay is not 0, limitWay 4 sets limitNum as a minimum, and
	 * any other non-zero way sets it as a maximum. For example, limitWay 4 with limitNum 3 rejects
	 * 2, and limitWay 1 with limitNum 5 rejects 6. A failed check shows a toast and sends nothing.
	 */
	private void setAddtocar() {
		if (service == null) {
			if (_product == null) {
				sdkcontext.openToast(mContext, "无商品信息，请重新选择！");
			} else {
				try {
					nNumber = Integer.parseInt(mNumberEditBTN.getText()
							.toString());
				} catch (Exception exp) {
					Toast.makeText(
							mContext,
							getContext()
									.getString(
											R.string.shopping_cart_error_number_com_norvavel_ule_android_lib),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (nNumber <= 0) {
					Toast.makeText(
							mContext,
							getContext()
									.getString(
											R.string.shopping_cart_error_number_com_norvavel_ule_android_lib),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Storage falls back to the first item's value when no item matches the selection,
				// the same fallback used for the item id below.
				if (nNumber > Integer.parseInt((getSelectItem() != null) ? getSelectItem().storage
						+ ""
						: ((PrdIteminfo) _product.itemInfos.get(0)).storage
								+ "")) {
					Toast.makeText(mContext, "库存不足", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (Integer.parseInt(_product.limitWay) != 0) {
						if (Integer.parseInt(_product.limitWay) != 4
								&& Integer.parseInt(_product.limitNum) < nNumber) {
							Toast.makeText(
									mContext,
									UtilTools.LimitWayString(_product.limitWay,
											_product.limitNum),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (Integer.parseInt(_product.limitWay) == 4
								&& Integer.parseInt(_product.limitNum) > nNumber) {
							Toast.makeText(
									mContext,
									UtilTools.LimitWayString(_product.limitWay,
											_product.limitNum),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					service = new AsyncShoppingAddCartService(
							sdkcontext.config.SERVER_ULE,
							sdkcontext.appinfo,
							sdkcontext.user,
							sdkcontext.device.deviceInfo,
							getClmId() + "&msgid=",
							sdkcontext.config.marketId,
							sdkcontext.device.deviceInfo.deviceinfojson(),
							_product.listId + "",
							getSelectItem() != null ? getSelectItem().itemId
									+ "" : ((PrdIteminfo) _product.itemInfos
									.get(0)).itemId + "", nNumber + "",
							sdkcontext.getSessionID(), sdkcontext.user.userID,
							getItemTrack());
					service.setAddCartServiceLinstener(new ShoppingAddCartService.AddCartServiceLinstener() {

						@Override
						public void Start(httptaskresult mhttptaskresult) {
							sdkcontext.startLoading(getContext());
						}

						@Override
						public void Success(httptaskresult mhttptaskresult,
								ResultViewModle mResultViewModle) {
							sdkcontext.endLoading();
							service = null;
							if (mResultViewModle != null
									&& mResultViewModle.returnCode == Integer
											.valueOf("0000")) {
								refreshAddNumbersShow();
							} else if (mResultViewModle != null) {
								ErroCodeFilter(mhttptaskresult,
										mResultViewModle);
							}
						}

						@Override
						public void Failure(httptaskresult mhttptaskresult) {
							sdkcontext.endLoading();
							service = null;
						}
					});
					try {
						service.getData();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * With one color whose name is empty, the picker stays hidden and that color's id and
	 * specifications are used. With one named color, the picker is shown with that color. With
	 * several colors, the color at position is chosen, and its name is read from itemInfos at the
	 * same index. With no colors at all, the first item's color id and name are used and the
	 * picker is hidden.
	 */
	final void setColor(int position) {
		if (_product.colors != null && _product.colors.size() > 0) {
			if (_product.colors.size() == 1) {
				if (((PrdColor) _product.colors.get(0)).colorName.equals("")) {
					mSelectedColorLLy.setVisibility(View.GONE);
					mColorId = ((PrdColor) _product.colors.get(0)).colorId;
					mMarketPrice = ((PrdIteminfo) _product.itemInfos.get(0)).marketPrice;
					specifications = ((PrdColor) _product.colors.get(0)).specifications;
					mColorName = "";
					mSelectedColorLLy.setVisibility(View.GONE);
				} else {
					mColorId = ((PrdColor) _product.colors.get(0)).colorId;
					mColorName = ((PrdIteminfo) _product.itemInfos.get(0)).colorName;
					specifications = ((PrdColor) _product.colors.get(0)).specifications;
					colorlist(_product.colors);
					mSelectedColorLLy.setVisibility(View.VISIBLE);
				}
			} else {
				colorlist(_product.colors);
				mSelectedColorLLy.setVisibility(View.VISIBLE);
				mColorId = ((PrdColor) _product.colors.get(position)).colorId;
				mColorName = ((PrdIteminfo) _product.itemInfos.get(position)).colorName;
				specifications = ((PrdColor) _product.colors.get(position)).specifications;
			}
		} else {
			mColorId = ((PrdIteminfo) _product.itemInfos.get(0)).colorId;
			mSelectedColorLLy.setVisibility(View.GONE);
			mMarketPrice = ((PrdIteminfo) _product.itemInfos.get(0)).marketPrice;
			mColorName = ((PrdIteminfo) _product.itemInfos.get(0)).colorName;
			mSelectedColorLLy.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters: setColor fills specifications, setSpecification reads it to set mSpecId, and
	 * getColorAndSpecification needs both ids. The comment request starts from showprdinfo in
	 * between.
	 */
	final void setData() {
		mFloatBarTitleDownTV.setText(_product.listName);
		mFloatBarTitleTopTV.setText(_product.listName);
		setColor(0);
		showprdinfo(_product);
		setSpecification(0);
		getColorAndSpecification();
		setPayMethod();
		setPromotionInfo();
	}

	/**
	 * Every clickable control shares the onClick listener, which tells them apart by identity;
	 * both grids share onGridClick.
	 */
	private void setHandler() {
		mFloatBarImageDownIMG.setOnClickListener(this.onClick);
		mFloatBarImageTopIMG.setOnClickListener(this.onClick);
		mSelectTipTV.setOnClickListener(this.onClick);
		mAddCartBTN.setOnClickListener(this.onClick);
		m2Cart.setOnClickListener(this.onClick);
		mProductInfoLLy.setOnClickListener(this.onClick);
		mRecommendLLy.setOnClickListener(this.onClick);
		mSmallIconLLy.setOnClickListener(this.onClick);
		mSelectIconIMG.setOnClickListener(this.onClick);
		mNumberAddBTN.setOnClickListener(this.onClick);
		mNumberReduceBTN.setOnClickListener(this.onClick);
		mSelectedColorGRD.setOnItemClickListener(this.onGridClick);
		mSelectedSpecialGRD.setOnItemClickListener(this.onGridClick);
		mNumberEditBTN.addTextChangedListener(this.mTextWater);
		mNumberEditBTN.setOnClickListener(this.onClick);
	}

	/**
	 * A color tap reselects the color, resets the specification to the first one of that color,
	 * highlights the cell and reloads the item. A specification tap changes only mSpecId before
	 * reloading.
	 */
	private AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			if (parent == mSelectedColorGRD) {
				setColor(position);
				setSpecification(0);
				mColorAdapter.setSelect(position);
				getColorAndSpecification();
			} else if (parent == mSelectedSpecialGRD) {
				mSpecId = ((PrdSpecification) specifications.get(position)).specificationId;
				mSpecificationAdapter.setSelect(position);
				getColorAndSpecification();
			}
		}
	};

	/**
	 * Favorite taps read the tapped icon's Boolean tag into isFarivote before getFavorite runs.
	 * The selector toggle keeps its open state in mSelectTipTV's tag, with null treated as closed.
	 * Tapping the edit box clears it, which lets the watcher reset nNumber to the limit.
	 */
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			if (_product != null || v == m2Cart) {
				if (v == mAddCartBTN) {
					addItems2Cart();
				} else if (v == mFloatBarImageDownIMG
						|| v == mFloatBarImageTopIMG) {
					Boolean mtag = (Boolean) v.getTag();
					if (mtag != null && mtag) {
						isFarivote = true;
						getFavorite();
					} else {
						isFarivote = false;
						getFavorite();
					}
				} else if (v == mSelectTipTV || v == mSelectIconIMG
						|| v == mSmallIconLLy) {
					Boolean mTvboolean = (Boolean) mSelectTipTV.getTag();
					if (mTvboolean == null || !mTvboolean) {
						mSelectTotalLLy.setVisibility(View.VISIBLE);
						mSelectedTotalTipLLy.setVisibility(View.GONE);
						mSelectTipTV.setTag(true);
						smallIconAnimation(true);
					} else if (mTvboolean) {
						mSelectTotalLLy.setVisibility(View.GONE);
						mSelectedTotalTipLLy.setVisibility(View.VISIBLE);
						mSelectTipTV.setTag(false);
						smallIconAnimation(false);
					}
				} else if (mProductInfoLLy == v) {
					send2ProductDetail();
				} else if (v == mRecommendLLy) {
					if (isNoComment) {
						sdkcontext.openToast(mContext, "此商品沒有评论!");
					} else {
						send2CommentLayout();
					}
				} else if (v == m2Cart) {
					clearPrdLayout();
					send2CartLayout();
				} else if (v == mNumberAddBTN) {
					addOrReduceNumbers(true);
				} else if (v == mNumberReduceBTN) {
					addOrReduceNumbers(false);
				} else if (v == mNumberEditBTN) {
					mNumberEditBTN.setText("");
					moveCursor();
				}
			} else {
				sdkcontext.openToast(mContext, "无商品信息，请重新选择！");
			}
		}
	};

	/**
	 * Only the image list is used; the flipper always starts at the first picture.
	 */
	private void setImagaAndPrice(List images, String salePrice, String itemId) {
		updataImage(images, 0);
	}

	/**
	 * Splits the payments text on single spaces into one grid cell each; for example, "A B" gives
	 * two cells. Repeated spaces leave empty entries between them, because String.split only drops
	 * trailing empties.
	 */
	private void setPayMethod() {
		String[] payMethod = _product.payments.split(" ");
		PayMethodsAdapter adapter = new PayMethodsAdapter(mContext, payMethod);
		mItemsMehtodsGRD.setAdapter(adapter);
	}

	/**
	 * Adds one row for each event that has a non-empty promotag and title. Tags "4" and "21" get
	 * the two labels set in the code; other tags keep the layout's default title and no content.
	 * The row containers are shown whenever the event list is non-empty, even if no row qualified.
	 */
	private void setPromotionInfo() {
		if (_product.promotionDescOBJ == null
				|| _product.promotionDescOBJ.eventsArray.size() == 0) {
			mGiftInfoLLY.setVisibility(GONE);
			mGiftInfoView.setVisibility(GONE);
			return;
		} else {
			ArrayList eventsArray = _product.promotionDescOBJ.eventsArray;
			for (int i = 0; i < eventsArray.size(); i++) {
				LinearLayout tempPromotionLLy = (LinearLayout) inflate(
						mContext,
						R.layout.prddetail_promotion_lly_com_norvavel_ule_android_lib,
						null);
				TextView promotionTitle = (TextView) tempPromotionLLy
						.findViewById(R.id.prdDetail_promotionTitle_tv_com_norvavel_ule_android_lib);
				TextView promotionContent = (TextView) tempPromotionLLy
						.findViewById(R.id.prdDetail_promotionContent_tv_com_norvavel_ule_android_lib);
				if (((PromotionDesc.Events) eventsArray.get(i)).event != null
						&& ((PromotionDesc.Events) eventsArray.get(i)).event.promotag != null
						&& ((PromotionDesc.Events) eventsArray.get(i)).event.eventtitle != null
						&& !"".equals(((PromotionDesc.Events) eventsArray
								.get(i)).event.promotag)
						&& !"".equals(((PromotionDesc.Events) eventsArray
								.get(i)).event.eventtitle)) {
					if (((PromotionDesc.Events) eventsArray.get(i)).event.promotag
							.equals("4")) {
						promotionTitle.setText("买赠");
						promotionContent
								.setText(((PromotionDesc.Events) eventsArray
										.get(i)).event.eventtitle);
					} else if (((PromotionDesc.Events) eventsArray.get(i)).event.promotag
							.equals("21")) {
						promotionTitle.setText("满减");
						promotionContent
								.setText(((PromotionDesc.Events) eventsArray
										.get(i)).event.eventtitle);
					}
					mGiftInfoLLY.addView(tempPromotionLLy);
				}
			}
			mGiftInfoLLY.setVisibility(VISIBLE);
			mGiftInfoView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Follows the same cases as setColor for the specification list that setColor chose. With no
	 * specifications, the first item's specificationId is used and the picker is hidden.
	 */
	final void setSpecification(int position) {
		if (specifications != null && specifications.size() > 0) {
			if (specifications.size() == 1) {
				if (((PrdSpecification) specifications.get(0)).specificationName
						.equals("")) {
					mSpecId = ((PrdSpecification) specifications.get(0)).specificationId;
					mSelectedSpecialLLy.setVisibility(View.GONE);
				} else {
					mSpecId = ((PrdSpecification) specifications.get(0)).specificationId;
					specificlist(specifications);
					mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				}
			} else {
				specificlist(specifications);
				mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				mSpecId = ((PrdSpecification) specifications.get(position)).specificationId;
			}
		} else {
			mSpecId = ((PrdIteminfo) _product.itemInfos.get(0)).specificationId;
			mSelectedSpecialLLy.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides between a count and the no-comment state by the size of commentInfo, not by
	 * totalCount.
	 */
	final void showprdcomm(CommentsViewModle mCommentsViewModle) {
		if (mCommentsViewModle.commentInfo.size() > 0) {
			haveComment(mCommentsViewModle);
		} else {
			// nocomment
			noComment4View();
		}
	}

	/**
	 * The parameter hides the _product field; the list id is saved for the comment page before the
	 * comment request starts.
	 */
	private void showprdinfo(ProductViewModle _product) {
		mFeedbackListid = _product.listId + "";
		getComment(_product.listId + "");
	}

	/**
	 * Rotates the small icon about its center, from 0 to 90 degrees when expanding or from 90 to 0
	 * when collapsing, over ANIMATIME milliseconds. setFillAfter keeps the final angle after the
	 * animation ends.
	 */
	final void smallIconAnimation(boolean showBig) {
		RotateAnimation rotateAnimation;
		if (showBig) {
			rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,  
	                Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,  
	                Animation.RELATIVE_TO_SELF, 0.5f); 
		}
        LinearInterpolator lir = new LinearInterpolator();  
        rotateAnimation.setInterpolator(lir);  
        rotateAnimation.setDuration(ANIMATIME);
        rotateAnimation.setFillAfter(true);
        mSelectIconIMG.startAnimation(rotateAnimation);
        
	}

	/**
	 * Uses the same measuring and column choice as colorlist, applied to specification names, and
	 * stores the adapter in mSpecificationAdapter for onGridClick.
	 */
	private void specificlist(List list) {
		View mlly = LayoutInflater.from(mContext)
				.inflate(R.layout.color_adapter_com_norvavel_ule_android_lib, null);
		TextView mTV = (TextView) mlly
				.findViewById(R.id.color_adapter_button_com_norvavel_ule_android_lib);
		int numcolumn = 4;
		if (list == null || list != null && list.size() <= 0) {
			return;
		}
		List str = new ArrayList();
		for (int i = 0, len = list.size(); i < len; i++) {
			str.add(((PrdSpecification) list.get(i)).specificationName);
			int grid_numbers = getGridNumsInColumn(
					((PrdSpecification) list.get(i)).specificationName,
					mTV.getPaint(), mTV.getTextScaleX());
			if (numcolumn >= grid_numbers) {
				numcolumn = grid_numbers;
			}
			UleLog.debug(toString(), "grid number is :" + numcolumn);
		}
		mSelectedSpecialGRD.setNumColumns(numcolumn);
		mSpecificationAdapter = new ColorAdapter(getContext(), str);
		mSelectedSpecialGRD.setAdapter(mSpecificationAdapter);
	}

	/**
	 * Collects the image URLs; if there are none, the flipper keeps its previous pictures.
	 */
	private void updataImage(List images, int position) {
		ArrayList templs = new ArrayList();
		for (int i = 0, len = images.size(); i < len; i++) {
			templs.add(((PrdImage) images.get(i)).imgUrl);
		}
		if (templs != null && templs.size() > 0) {
			mViewFlipper.updateData(imagataskbase.ImageType.XL, templs);
			mViewFlipper.moveto(position);
		}
	}

	/**
	 * Returns null, supplying no header data.
	 */
	@Override
	public HeaderData HeaderData() {
		return null;
	}

	/**
	 * Hides the keyboard when the host sends this widget to the back.
	 */
	public void Sent2Back() {
		this.hideSoftKeyword();
	}

	/**
	 * Event 3847 updates the cart badge, and event 3846 loads the list id carried by the action;
	 * the event is cast to the matching subtype for each. Other events are ignored.
	 */
	public void UleEventEntry(WGTContainer host, UleEvent event) {
		switch (event.Event) {
		case 3847:
			showCarItems(((UleEventAddToCarNum) event).mNum);
			break;
		case 3846:
			UleEventByAction actionevent = (UleEventByAction) event;
			getdata(actionevent.action.listid);
			break;
		}
	}

	/**
	 * Set by noComment4View and cleared by haveComment and onInitView; onClick reads it before
	 * opening the comment page.
	 */
	boolean isNoComment = false;
	private final int ENDINIT = 0;

	/**
	 * Posting defers the work until after the layout already queued, so afterInitView can read
	 * real widths. Setup runs once, and the load runs on every call.
	 */
	public void getdata(final String listId) {
		this.post(new Runnable() {

			@Override
			public void run() {
				if (isInitEnd != true) {
					afterInitView();
					initFloatBarInfo();
					isInitEnd = true;
				}
				getData(listId);
			}
		});
	}

	/**
	 * A null value is accepted; getClmId turns it into an empty string.
	 */
	public void setClmId(String clmId) {
		this.clmId = clmId;
	}

	/**
	 * Also stores the count in the static Main.cartNumber. Counts with more than two digits show
	 * only the first digit followed by "..", so 128 shows "1..". Null or non-positive counts hide
	 * the badge.
	 */
	public void showCarItems(Integer number) {
		Main.cartNumber = number;
		if (number != null && number > 0) {
			mCartNumberTV.setVisibility(View.VISIBLE);
			mCartNumberTV.setText(String.valueOf(number).toString());
			String temp = String.valueOf(number).toString();
			temp.length();
			// 超过两位时只显示首位数字加".."
			if (temp.length() > 2) {
				temp = temp.charAt(0) + "..";
			}
			mCartNumberTV.setText(temp);
		} else {
			mCartNumberTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the loading indicator first. Codes 504 and 226018 show the server message in a
	 * dialog, and 9999 on the favorite-add URL shows a fixed message. Codes 201 and 202, and 9999
	 * on the add-cart URL, show a product-removed message whose button calls goback. Code 1902 is
	 * tested separately after that chain and switches the page to the no-comment state.
	 */
	public void ErroCodeFilter(httptaskresult mhttptaskresult,
			ResultViewModle mResultViewModle) {
		sdkcontext.endLoading();
		if (mResultViewModle.returnCode == 504) {
			sdkcontext.openOptionsDialog(
					mContext,
					mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),
					mResultViewModle.returnMessage, null);
		} else if (mResultViewModle.returnCode == 226018) {
			sdkcontext.openOptionsDialog(
					mContext,
					mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),
					mResultViewModle.returnMessage, null);
		} else if (mResultViewModle.returnCode == 9999
				&& mhttptaskresult.Config.URL
						.equals(ConstData.API_URL_favoriteAdd)) { // 收藏
			sdkcontext.openOptionsDialog(
					mContext,
					mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),
					"该商品已加入收藏", null);
		} else if (mResultViewModle.returnCode == 201
				|| mResultViewModle.returnCode == 202) {
			sdkcontext.openOptionsDialog(
					mContext,
					mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),
					"该产品已经下架", goback);
		} else if (mhttptaskresult.Config.URL.equals(ConstData.API_URL_addCart)) {
			if (mResultViewModle.returnCode == 9999) {
				sdkcontext.openOptionsDialog(
						mContext,
						mContext.getString(R.string.prompting_com_norvavel_ule_android_lib),
						"该产品已经下架", goback);
			}
		}
		if (mResultViewModle.returnCode == 1902) { // 没有评论
			noComment4View();
		}
	}

	/**
	 * Asks the parent container to go back, closing this page after the product-removed dialog.
	 */
	private DialogInterface.OnClickListener goback = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			WGTContainer goback = (WGTContainer) getParent();
			if (goback != null) {
				goback.Back();
			}
		}
	};
}
