/*
 * Shows a list of strings as labeled cells and highlights one selected position, which setSelect
 * changes before redrawing the whole list.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter{

	private List mColorInfos;
	private Context mContext;
	/**
	 * Starts at 0, so the first entry is highlighted until setSelect is called.
	 */
	private int mSelect = 0;
	
	public ColorAdapter(Context context,List colorInfos){
		this.mContext=context;
		this.mColorInfos=colorInfos;
	}
	
	
	public void setSelect(int index){
		mSelect=index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mColorInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mColorInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater=LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.color_adapter_com_norvavel_ule_android_lib, null);
		}
		TextView textview=(TextView)convertView.findViewById(R.id.color_adapter_button_com_norvavel_ule_android_lib);
		// The cast requires each list element to be a CharSequence, such as a String; anything
		// else throws ClassCastException.
		textview.setText((CharSequence) mColorInfos.get(position));
		// Every bind sets one of the two backgrounds, so a recycled view never keeps a stale
		// highlight.
		if(position==mSelect){
			textview.setBackgroundResource(R.drawable.prd_item_press_com_norvavel_ule_android_lib);
		}else{
			textview.setBackgroundResource(R.drawable.prd_item_normal_com_norvavel_ule_android_lib);
		}
		
		// The row's tag holds its position, boxed as an Integer.
		Integer integer = position;
		convertView.setTag(integer);
		return convertView;
	}
	
	public class ViewHolder{
		public TextView mPrize_TextView;
	}
	
}
