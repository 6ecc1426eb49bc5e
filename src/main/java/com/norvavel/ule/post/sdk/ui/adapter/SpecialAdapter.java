/*
 * Fills promotion rows from indexInfo items: a large image, two small images, and the activity
 * title, description and time. The large image gets a load callback that resizes its layout params
 * from the loaded bitmap, so its height follows the picture's aspect ratio instead of a fixed
 * size.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.domain.ResultSpecialInfo.indexInfo;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx.OnImageLoadCallback;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase.ImageType;
import com.norvavel.ule.post.sdk.util.UtilTools;

import java.util.List;

public class SpecialAdapter extends ArrayAdapter {

	private Context mContext=getContext();
	
	public SpecialAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	
	/**
	 * Computes the height that keeps the bitmap's aspect ratio at the screen width minus twice
	 * UtilTools.dip2Px(5); e.g. a 1080-pixel screen with a 15-pixel margin gives 1050, and a
	 * 700×350 bitmap then gets height 525. Width is set to MATCH_PARENT, not the computed width.
	 */
	final void refreshImageHeightWidth(final Bitmap bitmap,final ImageViewEx imageView) {
        final int imageWidth=mContext.getResources().getDisplayMetrics().widthPixels-UtilTools.dip2Px(mContext, 5.0F)*2;
        final int imageHeight=(imageWidth*bitmap.getHeight())/bitmap.getWidth();
        // Changes the view's existing params, which must be LinearLayout.LayoutParams, so the
        // image has to sit directly in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = imageHeight;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.special_items_com_norvavel_ule_android_lib, null);
		}
		final ImageViewEx specialBigPic=(ImageViewEx) convertView.findViewById(R.id.spcialItem_bigImg_IMG_com_norvavel_ule_android_lib);
		ImageViewEx specialSmallPic1=(ImageViewEx) convertView.findViewById(R.id.special_smallOne_img_com_norvavel_ule_android_lib);
		ImageViewEx specialSmallPic2=(ImageViewEx) convertView.findViewById(R.id.special_smallTwo_img_com_norvavel_ule_android_lib);
		TextView activityTitle=(TextView) convertView.findViewById(R.id.special_activityTitle_tv_com_norvavel_ule_android_lib);
		TextView activityContent=(TextView) convertView.findViewById(R.id.special_activityContent_tv_com_norvavel_ule_android_lib);
		TextView activityTime=(TextView) convertView.findViewById(R.id.special_activityTime_tv_com_norvavel_ule_android_lib);
		
		final indexInfo item=(indexInfo) getItem(position);
		// Replaced on every call so a recycled row resizes for its current item's image; the
		// handler expects a BitmapDrawable and returns the same bitmap unchanged.
		specialBigPic.setOnImageLoadCallback(new OnImageLoadCallback() {
			
			@Override
			public Bitmap handleBitmap(Drawable drawable) {
				final Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
				refreshImageHeightWidth(bitmap,specialBigPic);
				return bitmap;
			}
		});
		// The callback is set before the URL, so it is registered before this load is started.
		specialBigPic.SetRemoteImgUrl(item.imgUrl,ImageType.O);
		specialSmallPic1.SetRemoteImgUrl(item.actPic1,ImageType.O);
		specialSmallPic2.SetRemoteImgUrl(item.actPic2,ImageType.O);
		activityTitle.setText(item.actTitle);
		activityContent.setText(item.actDesc);
		activityTime.setText(item.actTime);
		return convertView;
	}

}
