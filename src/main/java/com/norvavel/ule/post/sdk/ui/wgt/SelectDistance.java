/*
 * Offers four search distances as rows. Tapping a row marks only that row with its image and maps
 * its label to a range string: "1", "2", "5" or "10". It then sends a UleEventSelectDistance, the
 * event type that PostOffice reads, to the parent WGTContainer and goes back. The strings and
 * imageViews lists share index order.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

import java.util.ArrayList;
import java.util.List;

@HeadFootVisibility(foot=2,head=0)
@UleEventEntry(methodName="UleEventEntry")
@Lifestyle(life = 0, refresh = 0, trace = 0)
public class SelectDistance extends  RelativeLayout implements IHeaderHandler{

	public static final String DES = "SelectDistance";
	private Context context;
	private LinearLayout layout_2;

	/**
	 * The row labels. Their index order fixes both the row order and the range mapping in the
	 * click handler.
	 */
	List strings = new ArrayList();
	/**
	 * Holds each row's marker image, at the same index as its label in strings.
	 */
	List imageViews = new ArrayList();

	public SelectDistance(Context context) {
		super(context);

		this.context = context;
		// setstrings must run before initView, because setLayout creates one row per entry. With
		// an empty list no rows would appear.
		setstrings();
		initView();
	}

	/**
	 * inflate a layout from xml
	 */
	private View inflateView(int ResId) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the item's root layout attributes are not applied.
		// addView then gives the row default parameters.
		View v = vi.inflate(ResId, null);
		return v;
	}

	/**
	 * init view
	 */
	private void initView() {
		this.inflate(context, R.layout.select_distance_com_norvavel_ule_android_lib, this);
		layout_2 = (LinearLayout) findViewById(R.id.select_distance_ll_com_norvavel_ule_android_lib);
		setLayout();

	}

	/**
	 * set layout and addlistener
	 */
	private void setLayout() {
		final int size = strings.size();

		for (int i = 0; i < size; i++) {
			View view = inflateView(R.layout.select_distance_item_com_norvavel_ule_android_lib);
			
			// The label is stored as the row's tag, and the click handler matches it against
			// strings.
			view.setTag( (String) strings.get(i));

			
			layout_2.addView(view);
			((TextView) view.findViewById(R.id.select_distance_item_tv_com_norvavel_ule_android_lib)).setText((String) strings.get(i));

			ImageView imageView = (ImageView) view.findViewById(R.id.select_distance_item_iv_com_norvavel_ule_android_lib);
			
		
			// Rows at odd indices get a gray background, so rows 1 and 3 ("2 公里", "10 公里")
			// alternate with 0 and 2.
			if (i % 2 != 0) {
				view.setBackgroundColor(context.getResources().getColor(R.color.gray_com_norvavel_ule_android_lib));
			}
		
			imageViews.add(imageView);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides every marker and then shows the one whose label equals the tapped
					// row's tag, so exactly one marker is visible.
					for (int j = 0; j < size; j++) {
						((ImageView) imageViews.get(j)).setVisibility(View.INVISIBLE);
						if(  String.valueOf(v.getTag()).equals((String) strings.get(j))  ){
							((ImageView) imageViews.get(j)).setVisibility(View.VISIBLE);
						}						
					}
					
					// Index 0 maps to "1", 1 to "2", 2 to "5" and 3 to "10". If no label matches,
					// the default stays "1".
					String range = "1";
					if(v.getTag().equals((String) strings.get(0))){
						range="1";
					}else if(v.getTag().equals((String) strings.get(1))){
						range="2";
					}else if(v.getTag().equals((String) strings.get(2))){
						range="5";
					}else if(v.getTag().equals((String) strings.get(3))){
						range="10";
					}		
					WGTContainer c = (WGTContainer) getParent();
					// Without a parent, the choice is only marked on screen. Otherwise the event
					// is dispatched before Back is called.
					if (c != null) {
						c.dispatchUleEvent(new UleEventSelectDistance(String.valueOf(range)));
						c.Back();
					}
					
				}


			});

		}
	}

	/**
	 * init string source
	 * 
	 */
	private void setstrings() {
		strings.add("1 公里");

		strings.add("2 公里");

		strings.add("5 公里");

		strings.add("10 公里");
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = this.getResources().getString(R.string.choose_distance_com_norvavel_ule_android_lib);
		return data;
	}

	
	public void UleEventEntry(WGTContainer c, UleEvent e) {
	switch(e.Event){
		// Event 3585 calls the empty releaseResource. Every other event falls out of the switch.
		case 3585:
			
			this.releaseResource();
			break;
		}
	
	}
	
	/**
	 * 释放本界面资源
	 */
	public void releaseResource()
	{
	}

}
