/*
 * Shows a shopping cart as one list row per store, each row holding a header with the store name
 * and an edit toggle, a container of product sub-views, and the store's delivery text, totals and
 * promotion icons. setData keeps the CartInfo's storeInfos list, and the adapter writes user
 * changes straight into it: the product fields tmpIsChecked and tmpNum, and the store flag isEdit.
 * Check box, product area and edit button clicks all reach onClick, which finds the store and
 * product from view tags and forwards to whichever of the three optional listeners is set.
 * Quantity changes and removals come back through ChangeNumLayout's OnEditListener callbacks. Each
 * store is also its own section, so section and position numbers are the same.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvavel.ule.common.domain.CartInfo;
import com.norvavel.ule.common.domain.PrdItemInfos;
import com.norvavel.ule.common.domain.StoreInfos;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.PrdChangeBgLayout;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase.ImageType;
import com.norvavel.ule.post.sdk.ui.wgt.AmazingAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.ChangeNumLayout;
import com.norvavel.ule.post.sdk.ui.wgt.ChangeNumLayout.OnEditListener;

import java.util.List;

public class CartListAdapter extends AmazingAdapter implements android.view.View.OnClickListener, OnEditListener {
	private LayoutInflater mInflater;
	/**
	 * Raw list of StoreInfos taken from the CartInfo, or null after setData(null); getCount then
	 * reports 0 and getItem returns null.
	 */
	private List mStores;
	private Context mContext;
	private String RMB_CHAR;
	private CartInfo mCartInfo;
	
	public CartListAdapter(Context context) {
		this.mContext = context;
		// Prefix put in front of every price shown by this adapter.
		RMB_CHAR = mContext.getString(R.string.RMB_character_com_norvavel_ule_android_lib);
		mInflater = LayoutInflater.from(context);
	}
	private StoreEditListner mEditListener;
	public void setEditListener(StoreEditListner listener){
		this.mEditListener = listener;
	}
	
	private OnPrdCheckChanged mPrdCheckListener;
	public void setOnPrdCheckChanged(OnPrdCheckChanged checkLisenter){
		this.mPrdCheckListener = checkLisenter;
	}
	
	private OnPrdClickListener mPrdClickListener;
	public void setOnPrdClickListener(OnPrdClickListener clickLisenter){
		this.mPrdClickListener = clickLisenter;
	}
	
	/**
	 * Binds the product at childPosition of store groupPostion, reusing contentView when one is
	 * passed and inflating a new one otherwise, so the caller decides whether to add the result to
	 * a parent.
	 */
	private View getProductView(int groupPostion , int childPosition , View contentView){
		if(contentView==null){
			contentView = mInflater.inflate(R.layout.cart_prd_item_layout_com_norvavel_ule_android_lib, null);
		}
		StoreInfos storeInfo = getItem(groupPostion);
		PrdItemInfos prodInfo = (PrdItemInfos) storeInfo.itemInfos.get(childPosition);
		//点击商品背景改变
		PrdChangeBgLayout changeBgLayout = (PrdChangeBgLayout)contentView.findViewById(R.id.pro_click_com_norvavel_ule_android_lib);
		// The tag holds the product object itself, so onClick can read its listId without knowing
		// any positions.
		changeBgLayout.setTag(prodInfo);
		changeBgLayout.addLinearlayout(contentView);
		changeBgLayout.setOnClickListener(this);
		
		CheckBox check = (CheckBox) contentView.findViewById(R.id.check_com_norvavel_ule_android_lib);
		// Both positions go under separate keys; onClick returns without doing anything if either
		// tag is missing.
		check.setTag(R.id.key_store_position, groupPostion);
		check.setTag(R.id.key_product_position, childPosition);
		check.setOnClickListener(this);
		
		TextView name = (TextView) contentView.findViewById(R.id.pro_name_com_norvavel_ule_android_lib);
		TextView att = (TextView) contentView.findViewById(R.id.pro_att_com_norvavel_ule_android_lib);
		TextView amount = (TextView) contentView.findViewById(R.id.pro_amount_com_norvavel_ule_android_lib);
		TextView priceSales =  (TextView) contentView.findViewById(R.id.pro_unitPrice_com_norvavel_ule_android_lib);
		TextView num = (TextView) contentView.findViewById(R.id.pro_num_com_norvavel_ule_android_lib);
		ImageViewEx icon = (ImageViewEx) contentView.findViewById(R.id.pro_icon_com_norvavel_ule_android_lib);
		ChangeNumLayout changeNumLayout =  (ChangeNumLayout) contentView.findViewById(R.id.edit_layout_com_norvavel_ule_android_lib);
		// Passing the positions lets onNumChange and onRemove say which store and product the
		// change belongs to.
		changeNumLayout.setOnEditListener(groupPostion, childPosition, this);
		
		//字段赋值
		icon.SetRemoteImgUrl(prodInfo.imgUrl, ImageType.L);
		// Shows the working quantity tmpNum rather than a saved one, so edits made through
		// onNumChange survive a rebind.
		changeNumLayout.setMutilCount(prodInfo.tmpNum, prodInfo.limitWay, prodInfo.storageNum, prodInfo.limitNum);
		check.setChecked(prodInfo.tmpIsChecked);
		name.setText(prodInfo.itemName);
		//att
		String attStr = new String();
		if(!TextUtils.isEmpty(prodInfo.colorName)){
			attStr = attStr +prodInfo.colorName ; 
		}
		if(!TextUtils.isEmpty(attStr)){
			attStr = attStr+"    ";
		}
		if(!TextUtils.isEmpty(prodInfo.specificationName)){
			attStr = attStr +prodInfo.specificationName;
		}
		if(TextUtils.isEmpty(attStr)){
			attStr = attStr+"无";
		}
		att.setText(attStr);
		amount.setText(RMB_CHAR+prodInfo.price);
		priceSales.setText(RMB_CHAR+prodInfo.unitPrice);
		num.setText("数量："+prodInfo.tmpNum);
		
		//判断是不是编辑状态，处理显示删除功能还是编辑功能
		if(storeInfo.isEdit){
			contentView.findViewById(R.id.pro_num_com_norvavel_ule_android_lib).setVisibility(View.GONE);
			contentView.findViewById(R.id.edit_layout_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
		}else{
			contentView.findViewById(R.id.pro_num_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.edit_layout_com_norvavel_ule_android_lib).setVisibility(View.GONE);
		}
		
		return contentView;
	}
	
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		View layout = view.findViewById(R.id.car_header_com_norvavel_ule_android_lib);

		if (displaySectionHeader) {
			layout.setVisibility(View.VISIBLE);
			TextView titleView = (TextView) view.findViewById(R.id.shop_name_com_norvavel_ule_android_lib);
			titleView.setText(((StoreInfos) mStores.get(position)).storeName);
			
			View eidtBtn = layout.findViewById(R.id.edit_com_norvavel_ule_android_lib);
			eidtBtn.setOnClickListener(this);
			eidtBtn.setTag(position);
		} else {
			layout.setVisibility(View.GONE);
		}
		changeViewForEdit(layout, getItem(position).isEdit);
	}
	
	/**
	 * Shows exactly one of the two start/finish children inside view; view must contain both ids,
	 * or findViewById returns null and this throws.
	 */
	public void changeViewForEdit(View view , boolean isEdit){
		if(isEdit){
			view.findViewById(R.id.edit_start_com_norvavel_ule_android_lib).setVisibility(View.GONE);
			view.findViewById(R.id.edit_finish_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.edit_start_com_norvavel_ule_android_lib).setVisibility(View.VISIBLE);
			view.findViewById(R.id.edit_finish_com_norvavel_ule_android_lib).setVisibility(View.GONE);
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header.findViewById(R.id.shop_name_com_norvavel_ule_android_lib);
		View eidtBtn = header.findViewById(R.id.edit_com_norvavel_ule_android_lib);
		eidtBtn.setTag(position);
		StoreInfos storeInfo = getItem(position);
		lSectionHeader.setText(storeInfo.storeName);
		changeViewForEdit(eidtBtn, storeInfo.isEdit);
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public StoreInfos[] getSections() {
		// Copies the store list into an array, one section per store in list order.
		StoreInfos[] sections = new StoreInfos[mStores.size()];
		for (int i = 0; i < mStores.size(); i++) {
			sections[i] = (StoreInfos) mStores.get(i);
		}
		return sections;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}
	
	/**
	 * Refreshes the pinned header, inherited as mHeaderView, for every store whose storeId
	 * matches; storeId must be non-null because equals is called on it.
	 */
	public void editFinished(String storeId){
		TextView headText = null;
		View eidtBtn = null;
		StoreInfos storeInfo ;
		for(int i = 0 ;i < mStores.size() ;i++){
			if(storeId.equals(((StoreInfos) mStores.get(i)).storeId)){
				headText = (TextView) mHeaderView.findViewById(R.id.shop_name_com_norvavel_ule_android_lib);
				eidtBtn = mHeaderView.findViewById(R.id.edit_com_norvavel_ule_android_lib);
				storeInfo = getItem(i);
				headText.setText(storeInfo.storeName);
				changeViewForEdit(eidtBtn,storeInfo.isEdit);
			}
		}
	}

	/**
	 * A null cart clears the list; either way the list is redrawn.
	 */
	public void setData(CartInfo cartInfo) {
		this.mCartInfo = cartInfo;
		if(mCartInfo == null)
			mStores = null;
		else
			mStores = cartInfo.storeInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStores != null ? mStores.size() : 0;
	}

	@Override
	public StoreInfos getItem(int position) {
		return mStores != null ? (StoreInfos) mStores.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cart_layout_com_norvavel_ule_android_lib, null);
		}
		StoreInfos storeInfo = getItem(position);
		View saleslayout = convertView.findViewById(R.id.sales_layout_com_norvavel_ule_android_lib);
		TextView deley  = (TextView) saleslayout.findViewById(R.id.store_delivery_info_com_norvavel_ule_android_lib);
		TextView economical  = (TextView) saleslayout.findViewById(R.id.store_economical_price_com_norvavel_ule_android_lib);
		TextView total  = (TextView) saleslayout.findViewById(R.id.store_total_price_com_norvavel_ule_android_lib);
		//文字赋值
		deley.setText(storeInfo.deliveryMarkName);
		economical.setText(RMB_CHAR+storeInfo.storePrePrice);
		total.setText(RMB_CHAR+storeInfo.storeTotalPrice);
		
		//显示促销活动
		showPromotionsIcon(saleslayout.findViewById(R.id.promotion_layout), storeInfo.hasPromotionDisCount(),
				storeInfo.hasPromotionGift());
		
		final ViewGroup prdContainer = (ViewGroup) convertView.findViewById(R.id.prd_layout_com_norvavel_ule_android_lib);
		int itemSize = storeInfo.itemInfos.size();
		for (int i = 0; i < itemSize; ++i) {
			View v = prdContainer.getChildAt(i);
			View item = getProductView(position, i, v);
			
			// Only a freshly inflated view needs adding; a reused child is already in the
			// container at index i.
			if(v == null){
				prdContainer.addView(item);
			}
		}
		
		final int childCount = prdContainer.getChildCount();
		final int extra = childCount - itemSize;
		if (extra > 0) {
			prdContainer.removeViews(itemSize, extra);
		}
		
		return convertView;
	}
	
	/**
	 * Hides the whole promotion block when neither promotion applies; otherwise it shows the block
	 * and sets each icon on its own.
	 */
	private void showPromotionsIcon(View poromotionLayout, boolean hasFillDiscount, boolean hasBuyGift) {
		if (hasFillDiscount || hasBuyGift) {
			poromotionLayout.setVisibility(View.VISIBLE);
			if (hasFillDiscount)
				poromotionLayout.findViewById(R.id.promotion_fill_discount).setVisibility(View.VISIBLE);
			else
				poromotionLayout.findViewById(R.id.promotion_fill_discount).setVisibility(View.GONE);
			if (hasBuyGift)
				poromotionLayout.findViewById(R.id.promotion_buy_gift).setVisibility(View.VISIBLE);
			else
				poromotionLayout.findViewById(R.id.promotion_buy_gift).setVisibility(View.GONE);
		}else{
			poromotionLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View btn) {
		// The same handler is registered on the header edit button, each product check box and
		// each product area, so the view id picks the branch.
		if(R.id.edit_com_norvavel_ule_android_lib == btn.getId()){
			onEditClicked(btn);
		}else if(R.id.check_com_norvavel_ule_android_lib == btn.getId()){
			Object storeTag =btn.getTag(R.id.key_store_position);
			if(storeTag==null)
				return ;
			int storePostion = (Integer) storeTag;
			Object prdchdTag =btn.getTag(R.id.key_product_position);
			if(prdchdTag==null)
				return ;
			int prdposition = (Integer) prdchdTag;
			// CheckBox toggles itself on click, so flipping the model flag keeps tmpIsChecked in
			// step with what is now shown.
			boolean isChecked = ((PrdItemInfos) getItem(storePostion).itemInfos.get(prdposition)).tmpIsChecked;
			isChecked = !isChecked;
			((PrdItemInfos) getItem(storePostion).itemInfos.get(prdposition)).tmpIsChecked = isChecked;
			
			//点击多选框回调函数
			if(mPrdCheckListener != null){
				mPrdCheckListener.onPrdCheckChanged(isChecked,storePostion, prdposition);
			}
		}else if(R.id.pro_click_com_norvavel_ule_android_lib==btn.getId()){
			//点击商品容器回调函数
			Log.e("CartListAdapter", "pro clicked @!");
			if(mPrdClickListener != null){
				Object tag = btn.getTag();
				if(tag!=null && tag instanceof PrdItemInfos){
					mPrdClickListener.onPrdClick(((PrdItemInfos)tag).listId);
				}
			}
		}
	}
	
	@Override
	public void onEditClicked(View v) {
		Log.e("CartListAdapter", "edit@!");
		if(v.getId() == R.id.edit_com_norvavel_ule_android_lib){
			int groupPosition = -1;
			try {
				groupPosition = (Integer) v.getTag();
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
			if(getItem(groupPosition).isEdit && mEditListener!= null && mEditListener.onValidateStore(groupPosition)){
				return ;
			}
			boolean isEdit = !getItem(groupPosition).isEdit;
			getItem(groupPosition).isEdit = isEdit;
			if(isEdit){
				changeViewForEdit(v,isEdit);
				notifyDataSetChanged();
			}else{
				//编辑回调函数
				if(mEditListener!= null){
					mEditListener.onEditFinished(groupPosition);
				}
			}
		}
		
	}

	@Override
	public void onNumChange(int groupPostion, int childPosition, int countNum) {
		Log.e("CartListAdapter", "shopPosition = "+ groupPostion + " prdPostion = "+childPosition+ " changedNum = "+countNum);
		((PrdItemInfos) getItem(groupPostion).itemInfos.get(childPosition)).tmpNum = countNum;
	}

	@Override
	public void onRemove(int groupPostion,int childPostion , View v) {
		Log.e("CartListAdapter", "shopPosition = "+ groupPostion + " prdPostion = "+childPostion);
		//删除商品
		if(mEditListener != null){
			mEditListener.onRemove(groupPostion,childPostion);
		}
	}
	
	/**
	 * Callbacks for a store's edit mode, identified by store position and product position within
	 * that store.
	 */
	public interface StoreEditListner{
		/**
		 * 退出编辑状态前调用，返回true则保持编辑状态
		 */
		public boolean onValidateStore(int groupPositon);
		public void onEditFinished(int groupPositon);
		public void onRemove(int groupPositon,int childPosition);
	}
	
	/**
	 * Receives the new checked value after it has already been written into the product.
	 */
	public interface OnPrdCheckChanged{
		public void onPrdCheckChanged(boolean isChecked, int groupPositon,int childPosition);
	}
	
	/**
	 * Receives the clicked product's listId.
	 */
	public interface OnPrdClickListener{
		public void onPrdClick(String prdListId);
	}
}
