/*
 * Renders each OrderItem of an order as a list row with product image, title, up to two attribute
 * values, price, quantity and an optional comment button. getView fills a recycled or newly
 * inflated row from the item at its position. The public isShowFeedback flag decides whether the
 * button appears at all. Taps on the button go, with the row's OrderItem, to the listener
 * registered through setOnPrdFeedbackEvent.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.domain.OrderItem;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase.ImageType;
import com.norvavel.ule.util.StringHelper;

import java.util.List;

public class OrderDetailAdapter extends ArrayAdapter{

	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed to the constructor, and the currency prefix below can be read from it.
	 */
	private Context mContext=getContext();
	 
	private String RMB= mContext.getString(R.string.RMB_character_com_norvavel_ule_android_lib);
	/**
	 * Read on every getView call, so a change takes effect on rows the list redraws afterwards.
	 */
	public boolean isShowFeedback;
	
	/**
	 * Null until set; clicks are ignored while it is null.
	 */
	onPrdFeedbackEvent feedbackListener;
	
	public OrderDetailAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 if (convertView == null) { 
			 convertView=LayoutInflater.from(mContext).inflate(R.layout.orderdetail_item_com_norvavel_ule_android_lib, null);
		 }
		 ImageViewEx leftPic=(ImageViewEx) convertView.findViewById(R.id.orderDetailItem_leftPic_img_com_norvavel_ule_android_lib);
		 TextView prdTitleView=(TextView) convertView.findViewById(R.id.orderDetail_prdTitle_TV_com_norvavel_ule_android_lib);
		 LinearLayout specialLayout=(LinearLayout) convertView.findViewById(R.id.orderDetail_special_lly_com_norvavel_ule_android_lib);
		 TextView special=(TextView) convertView.findViewById(R.id.orderDetail_special_TV_com_norvavel_ule_android_lib);
		 LinearLayout colorLayout=(LinearLayout) convertView.findViewById(R.id.orderDetail_color_lly_com_norvavel_ule_android_lib);
		 TextView color=(TextView) convertView.findViewById(R.id.orderDetail_color_tv_com_norvavel_ule_android_lib);
		 TextView prdPrice=(TextView) convertView.findViewById(R.id.orderDetail_price_tv_com_norvavel_ule_android_lib);
		 TextView prdNum=(TextView) convertView.findViewById(R.id.orderDetail_number_tv_com_norvavel_ule_android_lib);
		 TextView btnFeedback=(TextView) convertView.findViewById(R.id.orderDetail_feedback_btn_com_norvavel_ule_android_lib);
		 
		 final OrderItem item=(OrderItem) getItem(position);
		 
		 // Set on every call because rows are recycled; the closure captures this position's item,
		 // so a click reports the row's current item, not an earlier one.
		 btnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(feedbackListener!=null)
					feedbackListener.onPrdFeedbackEvent(item);
			}
		});
		
		 LinearLayout specialInfoLayout=(LinearLayout) convertView.findViewById(R.id.orderDetail_specialInfo_lly_com_norvavel_ule_android_lib);
		 prdTitleView.setText(item.product_name);
		 if(item.product_pic!=null&&!"".equals(item.product_pic)){
			 // Splits on the literal sequence "|*|" and uses only the first URL, e.g.
			 // "a.jpg|*|b.jpg" loads a.jpg.
			 String[] prdPics=item.product_pic.split("[|][*][|]");
			 if(prdPics!=null&&prdPics.length>0)
				 leftPic.SetRemoteImgUrl(prdPics[0],ImageType.L);
		 }else{
			 // Clears any image left over from a recycled row.
			 leftPic.setImageDrawable(null);
		 }
		 if(item.attribute!=null&&!"".equals(item.attribute)){
			 // Splits on "|", any single character, "|"; e.g. "Red|x|XL" gives ["Red","XL"],
			 // filling the special and color fields, while a value with no separator fills only
			 // the special field.
			 String[] attrsValue=item.attribute.split("[|].[|]");
			 if(attrsValue!=null){
				 specialInfoLayout.setVisibility(View.VISIBLE);
				 if(attrsValue.length==1){
					 special.setText(attrsValue[0]);
					 specialLayout.setVisibility(View.VISIBLE);
					 // INVISIBLE rather than GONE keeps the color slot's space in the row.
					 colorLayout.setVisibility(View.INVISIBLE);
				 }else if(attrsValue.length==2){
					 special.setText(attrsValue[0]);
					 color.setText(attrsValue[1]);
					 specialLayout.setVisibility(View.VISIBLE);
					 colorLayout.setVisibility(View.VISIBLE);
				 }else{
					 // Three or more parts hide the whole attribute area.
					 specialInfoLayout.setVisibility(View.GONE);
				 }
			 }else{
				 specialInfoLayout.setVisibility(View.GONE);
			 }
		 }else{
			 specialInfoLayout.setVisibility(View.GONE);
		 }
		 prdPrice.setText(RMB+StringHelper.priceformat.format(new Double(item.sal_price)));
		 prdNum.setText("x"+item.product_num);
		 
		 if(isShowFeedback){
			 btnFeedback.setVisibility(View.VISIBLE);
			 // An uncommented item offers commenting on the normal background; a commented one
			 // shows the done label on a different background.
			 if(!new Boolean(item.is_comment)){
				 btnFeedback.setText("去评论");
				 btnFeedback.setBackgroundResource(R.drawable.prddetail_buttomcart_bg_normal_com_norvavel_ule_android_lib);
			 }else{
				 btnFeedback.setText("已评论");
				 btnFeedback.setBackgroundResource(R.drawable.address_btn_press_com_norvavel_ule_android_lib);
			 }
		 }else{
			 btnFeedback.setVisibility(View.GONE);
		 }
		 
		 return convertView;
	}
	
	/**
	 * 商品反馈事件/去评论事件
	 * */
	public interface onPrdFeedbackEvent{
		void onPrdFeedbackEvent(OrderItem item);
	}
	
	public void setOnPrdFeedbackEvent(onPrdFeedbackEvent event){
		feedbackListener=event;
	}
}
