/*
 * ArrayAdapter for an order confirmation screen, with one row per store order showing the store
 * name, store total, freight, a coupon code field and a nested list of product rows. getView binds
 * each orderInfo to a ViewHolder kept as the row's tag. setData formats the prices with the
 * currency prefix loaded once in the constructor and rebuilds the product subviews on every bind.
 * Coupon actions go through the optional onOrderConfirmEvent listener: the choose image asks for
 * coupon selection, and the text watcher either asks for a code check or resets the order's coupon
 * fields and asks for a refresh. Handlers are attached once per holder but read mOrderInfo, which
 * each bind replaces, so they always act on the order the row currently shows.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.domain.OrderConfirmInfo;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

import java.util.List;

public class OrderConfirmAdapter extends ArrayAdapter<OrderConfirmInfo.orderInfo> {
	Context mContext;
	public String mProviceId = "";
	/**
	 * Currency prefix read from resources once and prepended to every displayed price.
	 */
	String RMB = "";
	onOrderConfirmEvent listener;

	/**
	 * Callbacks the screen supplies for coupon actions; every call site checks for a null listener
	 * first.
	 */
	public interface onOrderConfirmEvent {

		public void onRefreshCouponInfo();

		public void onCheckCouponInfo(OrderConfirmInfo.orderInfo info, String couponInfo);

		public void onSelectCoupon(OrderConfirmInfo.orderInfo info);
	}

	public void setOnOrderConfirmEvent(onOrderConfirmEvent listener) {

		this.listener = listener;
	}

	public OrderConfirmAdapter(Context context, int resource, List<OrderConfirmInfo.orderInfo> objects) {
		super(context, resource, objects);
		this.mContext = this.getContext();

		this.RMB = mContext.getResources().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.orderconfirm_item_com_norvavel_ule_android_lib, null);
			// The holder is built once per inflated view, which also attaches its click and text
			// handlers exactly once.
			convertView.setTag(new ViewHolder(this, convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		OrderConfirmInfo.orderInfo info = getItem(position);

		holder.setData(info);

		return convertView;
	}

	/**
	 * Caches one row's subviews and holds the order currently bound to that row.
	 */
	public class ViewHolder {
		private TextView storeName;
		private LinearLayout storeLLy;
		private TextView storeFee;
		private EditText sotreCoupon;
		private ImageView storeImg;
		private TextView storetotalFee;
		private LinearLayout storeLogisticFeelly;

		final OrderConfirmAdapter adapter;

		OrderConfirmInfo.orderInfo mOrderInfo;

		public ViewHolder(OrderConfirmAdapter adapter, View convertView) {
			this.adapter = adapter;
			storeName = (TextView) convertView.findViewById(R.id.orderConfirmItem_storeName_tv_com_norvavel_ule_android_lib);
			storeLLy = (LinearLayout) convertView.findViewById(R.id.orderConfirmItem_prdInfo_LLy_com_norvavel_ule_android_lib);
			storeFee = (TextView) convertView.findViewById(R.id.orderConfirm_logisticFee_tv_com_norvavel_ule_android_lib);
			sotreCoupon = (EditText) convertView.findViewById(R.id.orderConfirm_couponEdit_et_com_norvavel_ule_android_lib);
			storeImg = (ImageView) convertView.findViewById(R.id.orderConfirm_couponChoose_img_com_norvavel_ule_android_lib);
			storetotalFee = (TextView) convertView.findViewById(R.id.orderConfirm_storeFee_tv_com_norvavel_ule_android_lib);
			storeLogisticFeelly = (LinearLayout) convertView.findViewById(R.id.orderConfirm_logisticFee_lly_com_norvavel_ule_android_lib);
			setHandler();
		}

		private void loadPrdInfo() {
			// A recycled row may still hold the previous order's product rows, so they are cleared
			// before one row is inflated for each itemList element.
			if (storeLLy.getChildCount() != 0) {
				storeLLy.removeAllViews();
			}

			for (int i = 0; i < mOrderInfo.itemList.size(); i++) {

				OrderConfirmInfo.itemList item = (OrderConfirmInfo.itemList) mOrderInfo.itemList.get(i);
				LinearLayout view = (LinearLayout) LayoutInflater.from(adapter.mContext).inflate(R.layout.orderconfirm_prdinfo_item_com_norvavel_ule_android_lib, null);

				ImageViewEx prdImg = (ImageViewEx) view.findViewById(R.id.orderConfirm_prdImg_img_com_norvavel_ule_android_lib);
				TextView prdTitle = (TextView) view.findViewById(R.id.orderConfirm_prdTitle_tv_com_norvavel_ule_android_lib);
				TextView prdColor = (TextView) view.findViewById(R.id.orderConfirm_colortV_com_norvavel_ule_android_lib);
				TextView prdSpecial = (TextView) view.findViewById(R.id.orderConfirm_specialV_com_norvavel_ule_android_lib);
				TextView prdPrice = (TextView) view.findViewById(R.id.orderConfirm_price_TV_com_norvavel_ule_android_lib);
				TextView prdNumber = (TextView) view.findViewById(R.id.orderConfirm_numbers_TV_com_norvavel_ule_android_lib);

				prdImg.SetRemoteImgUrl(item.itemPicUrl, imagataskbase.ImageType.L);

				prdPrice.setText(new StringBuilder(String.valueOf(adapter.RMB)).append(StringHelper.priceformat.format(new Double(item.itemSalePrice))).toString());
				prdNumber.setText("x" + item.itemNum);
				prdTitle.setText(item.itemName);
				// The colour line is hidden when the name is null, empty or the literal text
				// "null" after trimming; otherwise it is shown with a colour label prefix.
				if (item.colorName == null || "".equals(item.colorName) || "null".equals(item.colorName.trim())) {
					prdColor.setVisibility(View.GONE);
				} else {
					prdColor.setVisibility(View.VISIBLE);
					prdColor.setText("颜色：" + item.colorName);
				}
				// The specification line follows the same hide rule as colour.
				if (item.specificationName == null || "".equals(item.specificationName) || "null".equals(item.specificationName.trim())) {
					prdSpecial.setVisibility(View.GONE);
				} else {
					prdSpecial.setVisibility(View.VISIBLE);
					prdSpecial.setText("规格：" + item.specificationName);
				}
				storeLLy.addView(view);

			}

		}

		private void setHandler() {
			storeImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adapter.listener != null) {
						// Passes whichever order is bound to this holder when the click happens.
						adapter.listener.onSelectCoupon(mOrderInfo);
					}

				}
			});
			// Fires both on user typing and on the setText call in setData.
			sotreCoupon.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// No order is bound before the first setData.
					if (mOrderInfo == null)
						return;

					// A length of 8 or 16 counts as a complete code; for example, with the state
					// at None, typing the eighth character sends that 8-character text to
					// onCheckCouponInfo.
					if (mOrderInfo.couponState == OrderConfirmInfo.CounponState.None && (s.toString().length() == 8 || s.toString().length() == 16)) {
						if (adapter.listener != null) {
							adapter.listener.onCheckCouponInfo(mOrderInfo, s.toString());
						}
					} else {
						// Outside the None state, a complete-length text leaves the order
						// untouched, so rebinding a row that shows an already set 8- or
						// 16-character code keeps its state.
						if (s.toString().length() == 8 || s.toString().length() == 16)
							return;
						else {
							// Any other length, e.g. 7 characters after a deletion, resets the
							// state to None, stores the partial text and sets couponPrice to "0";
							// a refresh is requested only when the text is not empty.
							mOrderInfo.couponState = OrderConfirmInfo.CounponState.None;
							mOrderInfo.couponInfo = s.toString();
							mOrderInfo.couponPrice = "0";
							UleLog.debug(mOrderInfo.toString(), "value :" + mOrderInfo.couponInfo);
							if (adapter.listener != null && !"".equals(s.toString())) {
								adapter.listener.onRefreshCouponInfo();
							}

						}
					}


				}
			});

		}

		public void setData(OrderConfirmInfo.orderInfo mOrderInfo) {
			this.mOrderInfo = mOrderInfo;
			// The order's toString serves as the log tag.
			UleLog.debug(this.mOrderInfo.toString(), "value :" + this.mOrderInfo.couponInfo);
			storeName.setText(mOrderInfo.storeName);

			storetotalFee.setText(new StringBuilder(String.valueOf(adapter.RMB)).append(StringHelper.priceformat.format(new Double(mOrderInfo.storeTotalPrice))).toString());
			storeFee.setText(new StringBuilder(String.valueOf(adapter.RMB)).append(StringHelper.priceformat.format(new Double(mOrderInfo.freightAmount))).toString());
			// couponInfo must not be null here, because equals is called on it.
			if (!this.mOrderInfo.couponInfo.equals("")) {
				// This setText runs the watcher against the newly bound order, so an incomplete
				// stored code resets that order's coupon fields.
				sotreCoupon.setText(this.mOrderInfo.couponInfo);
			} else {
				sotreCoupon.setText("");
			}
			// Product rows are rebuilt last, after the store-level fields are set.
			loadPrdInfo();
		}
	}

}
