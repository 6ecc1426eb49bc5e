/*
 * Lists City objects from the supplied list by showing each city's cityName, and also keeps a
 * province string through setProvince and getProvice that is never used when drawing rows.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.domain.City;
import com.norvavel.ule.post.sdk.ui.R;

import java.util.List;

public class CityAdapter extends ArrayAdapter<City>{
	public CityAdapter(Context context, int textViewResourceId, List<City> objects) {
		super(context, textViewResourceId, objects);
		mConext = getContext();
	}

	private String mProvince;
	public String getProvice(){
		return mProvince;
	}
	
	public void setProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	private Context mConext;
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView==null)
			convertView = LayoutInflater.from(mConext).inflate(R.layout.addressarea_item_com_norvavel_ule_android_lib, null);
		City city = getItem(position);
		TextView adress = (TextView) convertView.findViewById(R.id.addressArea_info_TV_com_norvavel_ule_android_lib);
		adress.setText(city.cityName);
		
		return convertView;
	}
	
	
}
