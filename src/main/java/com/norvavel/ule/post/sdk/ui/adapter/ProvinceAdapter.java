/*
 * Shows each Province in the list by its provinceName in a single text view, reusing recycled
 * rows.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.domain.Province;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class ProvinceAdapter extends ArrayAdapter {

	/**
	 * Initialized after the super constructor runs, so it holds the context passed in.
	 */
	private Context mConext=getContext();
	
	public ProvinceAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mConext).inflate(R.layout.addressarea_item_com_norvavel_ule_android_lib, null);
		}
		// Items must be Province objects; anything else fails this cast with ClassCastException.
		Province item=(Province) getItem(position);
		TextView ItemText=(TextView) convertView.findViewById(R.id.addressArea_info_TV_com_norvavel_ule_android_lib);
		ItemText.setText(item.provinceName);
		
		return convertView;
	}

}
