/*
 * Shows one saved delivery address as read-only text and lets the user delete it, make it the
 * default, or open an edit screen from the header. setData stores the address in mAddress and
 * fills the fields, and both buttons go through one shared listener that acts on that stored
 * address. Each action sends an async service request, shows a loading indicator while it runs,
 * and on success dispatches a numbered event to the parent WGTContainer and goes back. The parent
 * is cast to WGTContainer wherever it is used, and setData must run before any button is pressed.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingDelAddService.DelAddServiceLinstener;
import com.norvavel.ule.api.service.ShoppingSetDefAddService.SetDefAddServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingDelAddService;
import com.norvavel.ule.api.service.android.AsyncShoppingSetDefAddService;
import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;
import com.norvavel.ule.post.sdk.util.UtilTools;

@HeadFootVisibility(head = 0, foot = 2)
@Lifestyle(trace = 4, life = 0, refresh = 2)
@UleEventEntry(methodName = "UleEventEntry")
@authenticate(aut = true, save = false)
public class AddressSet extends RelativeLayout implements IHeaderHandler {
	private Context mContext;
	private TextView mNameSetTV;
	private TextView mPhoneSetTV;
	private TextView mPostCodeTV;
	private TextView mCitySAddressTV;
	private TextView mUserAddressTV;
	public static final String DES = "AddressSet";

	Button mDefaultSetBTN;
	Button mDeleteSetBTN;

	Address mAddress;

	public AddressSet(Context context) {
		super(context);
		initView();
	}

	public AddressSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Joins province, city and area with no separator, e.g. "Guangdong", "Shenzhen", "Nanshan"
	 * gives "GuangdongShenzhenNanshan". String.valueOf turns a null province into the text "null"
	 * instead of throwing.
	 */
	private String assembleAddressInfo(Address address) {
		StringBuilder sb = new StringBuilder(String.valueOf(address.provinceName));
		sb.append(address.cityName);
		sb.append(address.areaName);
		return sb.toString();
	}

	/**
	 * 解析返回参数
	 */
	final boolean defParse(ResultViewModle res) {
		// The string parses to 0, so a reply counts as successful only when its return code is
		// zero.
		return res.returnCode == Integer.valueOf("0000");
	}

	/**
	 * 删除地址
	 */
	final void delAdd(Address address) {
		// Sends the stored address id along with the server, app, user, market and device details
		// from sdkcontext. A null address throws here, before the listener is set.
		AsyncShoppingDelAddService service = new AsyncShoppingDelAddService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, "",
				sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, address.addressId);
		service.setDelAddServiceLinstener(new DelAddServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle res) {
				// Ends the loading started in Start before the result is checked, so the indicator
				// closes on every reply. A null reply closes it and shows nothing.
				sdkcontext.endLoading();
				if (res != null && defParse(res)) {
					Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT)
							.show();
					WGTContainer wc = (WGTContainer) getParent();
					if (wc != null) {
						// Event 1539 goes to the container before Back, so other widgets are told
						// about the deletion while this screen is still attached.
						wc.dispatchUleEvent(new UleEvent(1539));
						wc.Back();
					}
				} else if (res != null) {
					Toast.makeText(getContext(), res.returnMessage,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				Toast.makeText(getContext(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
		// An exception from getData is only printed, so the user gets no message.
		try {
			service.getData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * One listener serves both buttons and tells them apart by reference, always acting on the
	 * current mAddress.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mDefaultSetBTN) {
				setDefaults(mAddress);
			} else if (v == mDeleteSetBTN) {
				delAdd(mAddress);
			}
		}

	};

	/**
	 * Builds the header's right side as a horizontal row holding a divider image, a 22dp edit icon
	 * and the white "修改" label, in that order. A tap anywhere on the row opens the edit screen.
	 */
	private View getHeaderRightView() {
		LinearLayout linearLayoutRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearLayoutRow.setGravity(Gravity.CENTER_VERTICAL);
		l.gravity = Gravity.CENTER;
		linearLayoutRow.setLayoutParams(l);
		linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lineTextLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The label gets 2dp on its left and 11dp on its right, separating it from the icon and
		// the header edge.
		lineTextLayoutParams.rightMargin = UtilTools.dip2Px(mContext, 11.0F);
		lineTextLayoutParams.leftMargin = UtilTools.dip2Px(mContext, 2.0F);

		TextView lineTextView = new TextView(mContext);
		lineTextView.setTextColor(mContext.getResources().getColor(
				R.color.white_com_norvavel_ule_android_lib));
		lineTextView.setTextSize(16);
		lineTextView.setText("修改");
		lineTextView.setLayoutParams(lineTextLayoutParams);

		ImageView lineImageView = new ImageView(mContext);
		lineImageView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams lineImageViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		lineImageView.setLayoutParams(lineImageViewLayoutParams);
		lineImageView
				.setImageResource(R.drawable.header_line_com_norvavel_ule_android_lib);
		lineImageViewLayoutParams.rightMargin = UtilTools.dip2Px(mContext, 11.0F);

		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(mContext, 22.0F), UtilTools.dip2Px(mContext, 22.0F));
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setLayoutParams(layoutParams);
		imageView
				.setImageResource(R.drawable.header_rightmodify_com_norvavel_ule_android_lib);

		linearLayoutRow.addView(lineImageView);
		linearLayoutRow.addView(imageView);
		linearLayoutRow.addView(lineTextView);
		linearLayoutRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMofityLayout();
			}
		});

		return linearLayoutRow;
	}

	/**
	 * Called by both constructors. The layout is inflated into this view, so the findViewById
	 * calls below search its children.
	 */
	private void initView() {

		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.addressset_layout_com_norvavel_ule_android_lib,
				this);
		mNameSetTV = (TextView) findViewById(R.id.addressSet_editName_et_com_norvavel_ule_android_lib);
		mPhoneSetTV = (TextView) findViewById(R.id.addressSet_editPhone_et_com_norvavel_ule_android_lib);
		mPostCodeTV = (TextView) findViewById(R.id.addressSet_editPost_et_com_norvavel_ule_android_lib);
		mCitySAddressTV = (TextView) findViewById(R.id.addressSet_editCitys_et_com_norvavel_ule_android_lib);
		mUserAddressTV = (TextView) findViewById(R.id.addressSet_editDetail_et_com_norvavel_ule_android_lib);
		mDefaultSetBTN = (Button) findViewById(R.id.addressset_defualt_btn_com_norvavel_ule_android_lib);
		mDeleteSetBTN = (Button) findViewById(R.id.addressset_delete_btn_com_norvavel_ule_android_lib);
		// The default button stays hidden until setData finds that this address is not the primary
		// one.
		mDefaultSetBTN.setVisibility(View.GONE);
		// Runs after the buttons are found, because setHandler calls methods on them.
		setHandler();
	}

	/**
	 * 打开编辑修改
	 */
	final void openMofityLayout() {
		// Adds an AddressNew screen to the container and passes it the stored address to edit.
		// Nothing happens when there is no parent or Add returns null.
		WGTContainer wc = (WGTContainer) getParent();
		if (wc != null) {
			AddressNew add = (AddressNew) wc.Add(AddressNew.class);
			if (add != null) {
				add.setAddress(mAddress);
			}
		}

	}

	/**
	 * 设置为默认
	 */
	final void setDefaults(Address address) {
		// Follows the same request, loading and reply handling as delAdd. On success it dispatches
		// event 1541 instead of 1539.
		AsyncShoppingSetDefAddService service = new AsyncShoppingSetDefAddService(
				sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
				sdkcontext.user, sdkcontext.device.deviceInfo, "",
				sdkcontext.config.marketId,
				sdkcontext.device.deviceInfo.deviceinfojson(),
				sdkcontext.user.userID, address.addressId);
		service.setSetDefAddServiceLinstener(new SetDefAddServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle res) {
				sdkcontext.endLoading();
				if (res != null && defParse(res)) {
					Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT)
							.show();
					WGTContainer wc = (WGTContainer) getParent();
					if (wc != null) {
						wc.dispatchUleEvent(new UleEvent(1541));
						wc.Back();
					}
				} else if (res != null) {
					Toast.makeText(getContext(), res.returnMessage,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				sdkcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				sdkcontext.endLoading();
				Toast.makeText(getContext(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
		try {
			service.getData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 设置监听
	 */
	private void setHandler() {
		mDefaultSetBTN.setOnClickListener(onClick);
		mDeleteSetBTN.setOnClickListener(onClick);
	}

	/**
	 * 自动函数
	 */
	public void UleEventEntry(WGTContainer container, UleEvent uleEvent) {
		// Handles only event 1540, which sends the container back. Every other event is ignored.
		switch (uleEvent.Event) {
		case 1540:
			container.Back();
			break;
		default:
			break;
		}
	}

	@Override
	public HeaderData HeaderData() {
		// Each call builds a new header with a new right-side row, so the row is not shared
		// between calls.
		HeaderData headerData = new HeaderData();
		headerData.title = mContext.getResources().getString(
				R.string.addressset_title);
		headerData.headerType = HeaderType.RIGHT;
		headerData.rightCustomView = getHeaderRightView();
		return headerData;
	}

	/*
	 * 设置数据
	 */
	public void setData(Address address) {
		mAddress = address;
		// A null address closes the screen when there is a parent and returns before the fields
		// are touched. The fields keep their old text.
		if (mAddress == null) {
			WGTContainer c = (WGTContainer) getParent();
			if (c != null)
				c.Back();
			return;
		}
		mNameSetTV.setText(mAddress.userName);
		mPhoneSetTV.setText(mAddress.phoneNumber);
		mPostCodeTV.setText(mAddress.postalCode);
		mCitySAddressTV.setText(assembleAddressInfo(mAddress));
		mUserAddressTV.setText(mAddress.userAddress);
		// The button is only ever made visible here. Any other value, including null, leaves it as
		// it was, which is hidden after initView unless an earlier call showed it.
		if ("0".equals(mAddress.ismyprimaryaddress)) {
			mDefaultSetBTN.setVisibility(View.VISIBLE);
		}
	}
}
