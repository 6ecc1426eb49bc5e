/*
 * An Android view that shows tracking for one delivery: its package number, order number, up to
 * four product thumbnails and a timeline of logistics steps. loadData fills the fixed fields and
 * thumbnails at once, then getData fetches the steps asynchronously for the package id. On return
 * code 0, setDataToView sorts the steps by process time and rebuilds the timeline rows with the
 * newest on top. Any other code opens a dialog whose button navigates back through the parent
 * WGTContainer. Both constructors call initView, which binds every view field that the other
 * methods use.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetLogisticsService.GetLogisticsServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingGetLogisticsService;
import com.norvavel.ule.common.domain.LogisticsViewModle;
import com.norvavel.ule.common.domain.Order.Delevery;
import com.norvavel.ule.common.domain.packageinfo;
import com.norvavel.ule.common.domain.packageinfo.logistic;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.UleLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//物流信息
@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(life = 0, refresh = 2, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
public class LogisticInfo extends RelativeLayout implements IHeaderHandler {
	private Context mContext;
	public static final String DES = "LogisticInfo";
	private TextView mLogisticCompayTV; // 物流公司
	private TextView mLogisticPackageIDTV; // 运单号
	private LinearLayout mLogisticInfoLLy; // 物流明细
	public LogisticInfo(Context context) {
		super(context);
		initView();
	}
	public LogisticInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * Picks the row style: end is the newest step, start is the oldest, normal is any step in
	 * between.
	 */
	enum LogisticType {
		start, end, normal
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData header = new HeaderData();
		header.title = mContext.getResources().getString(R.string.logistic_info_com_norvavel_ule_android_lib);
		return header;
	}
	
	/**
	 * 获取每个条目
	 * @param type
	 * @param u
	 * @return
	 */
	private View getView(LogisticType type,logistic u) {
		// Builds one timeline row. The text joins address and status with a comma, so "A" and "B"
		// give "A,B". A null field appears as the text "null" because of string concatenation.
		View v = LayoutInflater.from(mContext).inflate(R.layout.logisticinfo_item_com_norvavel_ule_android_lib, null);
		View lineUp_v = v.findViewById(R.id.logistic_lineUp_v_com_norvavel_ule_android_lib); // 中轴(上)
		View lineDown_v = v.findViewById(R.id.logistic_lineDown_v_com_norvavel_ule_android_lib); // 中轴(下)
		ImageView iconImg = (ImageView) v.findViewById(R.id.logistic_itemIcon_IMG_com_norvavel_ule_android_lib); // icon
		TextView itemInfo_ty = (TextView) v.findViewById(R.id.logistic_itemInfo_tv_com_norvavel_ule_android_lib); // 详细信息
		TextView timeinfo = (TextView) v.findViewById(R.id.logistic_timeInfo_tv_com_norvavel_ule_android_lib); // 时间
		
		String des = u.processAddress + "," + u.packageStatus;
		switch (type) {
		// The newest step hides the axis line above its icon, uses the last-step icon and turns
		// both texts red.
		case end:
			lineUp_v.setVisibility(View.INVISIBLE);
			iconImg.setImageResource(R.drawable.logistic_losgiticlast_com_norvavel_ule_android_lib);
			itemInfo_ty.setTextColor(getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
			timeinfo.setTextColor(getResources().getColor(R.color.address_red_com_norvavel_ule_android_lib));
			itemInfo_ty.setText(des);
			timeinfo.setText(u.processTime);
			break;
			
		// The oldest step hides the axis line below it, so the timeline stops at the bottom row.
		case start:
			lineDown_v.setVisibility(View.INVISIBLE);
			itemInfo_ty.setText(des);
			timeinfo.setText(u.processTime);
			break;
		case normal:
			itemInfo_ty.setText(des);
			timeinfo.setText(u.processTime);
			break;
		}
		return v;
	}
	
	/**
	 * 从后往前添加物流条目
	 * @param uList
	 */
	private void getView(List<logistic> uList) {
		// Walks from the newest entry down. The last index is checked first, so a one-entry list
		// gets only the end style. An empty list adds nothing. Rows left from an earlier load are
		// removed first.
		mLogisticInfoLLy.removeAllViews();
		for (int i = uList.size()-1; i>=0; i--) {
			if (i == uList.size() - 1) {
				mLogisticInfoLLy.addView(getView(LogisticType.end, uList.get(i)));
			} else if (i == 0) {
				mLogisticInfoLLy.addView(getView(LogisticType.start, uList.get(i)));
			} else {
				mLogisticInfoLLy.addView(getView(LogisticType.normal, uList.get(i)));
			}
		}
	}
	
	/**
	 * Inflates the layout into this view and binds the fields, including mOrderNumberTV and
	 * loadPicLLy, which are declared further down.
	 */
	private void initView() {
		mContext = getContext();
		inflate(mContext, R.layout.logisticinfo_layout_com_norvavel_ule_android_lib, LogisticInfo.this);
		mLogisticCompayTV = (TextView) findViewById(R.id.logisticInfo_logisticCompany_TV_com_norvavel_ule_android_lib);
		mLogisticPackageIDTV = (TextView) findViewById(R.id.logisticInfo_logisticNumberId_TV_com_norvavel_ule_android_lib);
		mLogisticInfoLLy = (LinearLayout) findViewById(R.id.logisticInfo_logisticDetail_lly_com_norvavel_ule_android_lib);
		loadPicLLy = (LinearLayout) findViewById(R.id.logisticinfo_loadPic_lly_com_norvavel_ule_android_lib);
		mOrderNumberTV = (TextView) findViewById(R.id.logisticinfo_orderNumber_tv_com_norvavel_ule_android_lib);
	}
	
	// 通过反射调用, 见 @UleEventEntry
	public void UleEventEntry(WGTContainer container, UleEvent event) {
		int eventType = event.Event;
	}

	/**
	 * Starts the asynchronous request. Results arrive only through the listener, and an exception
	 * thrown by getData is printed and then dropped.
	 */
	public void getData(String packageId) {
		AsyncShoppingGetLogisticsService service = new AsyncShoppingGetLogisticsService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,
				"LogisticsStatusDetail&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(), sdkcontext.user.userID, packageId);
		service.setGetLogisticsServiceLinstener(new GetLogisticsServiceLinstener() {

			@Override
			public void Success(httptaskresult taskresult, LogisticsViewModle model) {
				// The loading indicator started in Start is closed before the return code is
				// checked, so it also closes when the model is null.
				sdkcontext.endLoading();
				if (model != null && model.returnCode == 0) {
					if (model != null && model.packageInfo != null) {
						setDataToView(model.packageInfo);
					} 
				} else if (model != null && model.returnCode == 507) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WGTContainer container = (WGTContainer) getParent();
							if (container != null) {
								container.Back();
							}
						}
					};
					sdkcontext.openOptionsDialog(LogisticInfo.this.getContext(), LogisticInfo.this.getContext().getString(R.string.prompting_com_norvavel_ule_android_lib),
							"您暂时未有物流信息", listener);
				} else if (model != null) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WGTContainer container = (WGTContainer) getParent();
							if (container != null) {
								container.Back();
							}
						}
					};
					sdkcontext.openOptionsDialog(LogisticInfo.this.getContext(), LogisticInfo.this.getContext().getString(R.string.prompting_com_norvavel_ule_android_lib),
							model.returnMessage, listener);
				}
			}

			@Override
			public void Start(httptaskresult taskresult) {
				sdkcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult taskresult) {
				sdkcontext.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 按处理时间比较的比较器
	 */
	public class ComparatorPrd implements Comparator {

		/**
		 * Both process times are parsed to milliseconds and their decimal strings compared. A
		 * nonzero result is negated, which gives ascending order: times 1000 and 2000 give
		 * "2000".compareTo("1000") > 0, negated to < 0, so the earlier item comes first. Equal
		 * times return 0. A parse failure is printed and also returns 0.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			logistic logisticTemp1 = (logistic) object1;
			logistic logisticTemp2 = (logistic) object2;
			int flag = 0;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long time1 = format.parse(logisticTemp1.processTime).getTime();
				long time2 = format.parse(logisticTemp2.processTime).getTime();
				flag = String.valueOf(time2).compareTo(String.valueOf(time1));
				if (flag == 0) {
					flag = String.valueOf(time2).compareTo(String.valueOf(time1));
				} else {
					flag = -flag;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}
	
	// 订单号
	private TextView mOrderNumberTV;
	// 物流图片
	private LinearLayout loadPicLLy;
	
	/**
	 * The first picture URL of each product. It is rebuilt on every loadImageView call.
	 */
	private ArrayList picList;
	
	/**
	 * Rebuilds the thumbnail strip, so calling it again replaces the old images and does not
	 * append to them.
	 */
	private void loadImageView(Delevery delevery) {
		if (loadPicLLy.getChildCount() > 0) {
			loadPicLLy.removeAllViews();
		}
		picList = new ArrayList();
		String products = null;
		for (int i=0; i<delevery.prd.size(); i++) {
			// Products with a null or empty picture string are skipped. products keeps the last
			// non-empty string, which is only used for the debug log below.
			if (delevery.prd.get(i).product_pic != null && !"".equals(delevery.prd.get(i).product_pic)) {
				products = delevery.prd.get(i).product_pic;
			} else {
				continue;
			}
			if (products != null) {
				// 多张图片以 "|*|" 分隔, 只取第一张
				String[] strs = products.split("[|][*][|]");
				if (strs.length > 0) {
					picList.add(strs[0]);
				}
			}
		}
		
		// With no pictures, the strip is removed from the layout (GONE) rather than left as empty
		// space.
		if (picList.size() == 0) {
			loadPicLLy.setVisibility(View.GONE);
		} else {
			loadPicLLy.setVisibility(View.VISIBLE);
			UleLog.debug(this.toString(), products);
			if (picList.size() > 0) {
				for (int i=0; i<picList.size(); i++) {
					// At most four thumbnails are drawn, at indices 0 to 3, even when more
					// products have pictures.
					if (i == 4) {
						break;
					}
					// Each thumbnail sits in a 46dp framed box with 1dp padding and an 11dp right
					// margin. The 45dp image fills the box, and FIT_XY stretches the picture to
					// those bounds.
					LinearLayout.LayoutParams llm = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 46), UtilTools.dip2Px(mContext, 46));
					LinearLayout ly = new LinearLayout(mContext);
					ly.setBackgroundResource(R.drawable.loadlist_smallicon_bg_com_norvavel_ule_android_lib);
					
					llm.rightMargin = UtilTools.dip2Px(mContext, 11);
					ly.setGravity(Gravity.CENTER);
					ly.setPadding(UtilTools.dip2Px(mContext, 1), UtilTools.dip2Px(mContext, 1), UtilTools.dip2Px(mContext, 1), UtilTools.dip2Px(mContext, 1));
					ly.setLayoutParams(llm);
					UleLog.debug(this.toString(), "URL:" + (String) picList.get(i));
					
					LinearLayout.LayoutParams imm = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 45), UtilTools.dip2Px(mContext, 45));
					imm.gravity = Gravity.CENTER_VERTICAL;
					ImageViewEx im = new ImageViewEx(mContext);
					im.setAdjustViewBounds(true);
					im.setScaleType(ScaleType.FIT_XY);

					im.setLayoutParams(imm);
					// Requests the low-resolution variant.
					im.SetRemoteImgUrl((String) picList.get(i), imagataskbase.ImageType.L);//低清晰度
					ly.addView(im);
					
					loadPicLLy.addView(ly);
				}
			} 
		}
	}
	
	/**
	 * Sorts packageInfo.logistics in place, oldest first, before rendering. getView walks the list
	 * from its end, so the newest step is drawn at the top with the end style.
	 */
	final void setDataToView(packageinfo packageInfo) {
		ComparatorPrd comparator = new ComparatorPrd();
		Collections.sort(packageInfo.logistics, comparator);
		getView(packageInfo.logistics);
		// The company label shows the package's logisticType text.
		mLogisticCompayTV.setText(packageInfo.logisticType);
	}

	/**
	 * The package number, thumbnails and order number are set right away, while the timeline and
	 * company name fill in later when getData's response arrives.
	 */
	public void loadData(Delevery orderObj) {
		getData(orderObj.package_id);
		mLogisticPackageIDTV.setText(orderObj.package_id);
		loadImageView(orderObj);
		mOrderNumberTV.setText(orderObj.delevery_order_id);
	}
}
