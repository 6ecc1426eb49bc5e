/*
 * Lists payment methods from an array of codes, showing for each the label and icon that UtilTools
 * derives from the code.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.util.UtilTools;

public class PayMethodsAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; count, items and rows all read from it, so changes to the
	 * array show on the next redraw.
	 */
	private String[] mMethods;
	private Context mContext;
	public PayMethodsAdapter(Context context,String[] methods){
		mContext=context;
		mMethods=methods;
	}
	
	@Override
	public int getCount() {
		return mMethods.length;
	}

	@Override
	public Object getItem(int position) {
		return mMethods[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the array order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.prddetail_itemsmethods_item_com_norvavel_ule_android_lib, null);
		}
		ImageView methodIcon=(ImageView) convertView.findViewById(R.id.prdDetail_itemsMethod_img_com_norvavel_ule_android_lib);
		TextView methodStr=(TextView) convertView.findViewById(R.id.prdDetail_itemsMethod_tv_com_norvavel_ule_android_lib);
		// Text and icon are both set every time because the row may be a recycled one that showed
		// another method.
		methodStr.setText(UtilTools.getPayMethodStr(mMethods[position]));
		methodIcon.setImageResource(UtilTools.getPaymethodPic(mMethods[position]));
		return convertView;
	}

}
