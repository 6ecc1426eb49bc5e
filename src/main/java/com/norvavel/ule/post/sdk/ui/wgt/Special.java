/*
 * Shows a pull-to-refresh list of special-info index entries and opens a detail widget for a
 * tapped row. setData fills the list first and stores the shown entries in currentInfo as the
 * baseline. Each pull on the header calls getSpecialPerformdata, which starts an async request. On
 * success, checkIsUpdate counts ids not already shown, and the list is replaced only when that
 * count is positive. referenceComplete then closes the header and reports the outcome in a toast.
 * A row tap walks up to the nearest WGTContainer, adds a SpecialItem and passes it the row's
 * listings string.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingSpecialInfoService.onResultSpecialInfoServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingSpecialInfoService;
import com.norvavel.ule.common.domain.ResultSpecialInfo;
import com.norvavel.ule.common.domain.ResultSpecialInfo.indexInfo;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.SpecialAdapter;
import com.norvavel.ule.post.sdk.ui.component.PullToRefreshView;
import com.norvavel.ule.post.sdk.ui.component.PullToRefreshView.OnHeaderRefreshListener;
import com.norvavel.ule.post.sdk.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Special extends RelativeLayout{
    
	SpecialAdapter mSpecialAdapter;
	ListView mListView;
	Context mContext;
	/**
	 * Raw list of indexInfo entries now shown; refreshes compare against it and replace it only
	 * when at least one new id arrives.
	 */
	ArrayList currentInfo;
	private PullToRefreshView mPullRefresh;
	/**
	 * Rebuilt on every refresh, so each pull uses a fresh service with its own listener.
	 */
	private AsyncShoppingSpecialInfoService specialInfo;
	
	public Special(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public Special(Context context) {
		super(context);
		initView();
	}
    
	/**
	 * Counts entries in info whose id matches no entry in currentInfo, e.g. current ids {a,b} and
	 * new {b,c,d} give 2. An entry counts only when the scan reaches the last current entry
	 * without a match; an empty currentInfo counts every entry. currentInfo must already be set by
	 * setData.
	 */
	final int checkIsUpdate(ArrayList info){
		int count = 0;
		if(currentInfo.isEmpty()){
			return info.size();
		}
		for(ResultSpecialInfo.indexInfo index : (ArrayList<ResultSpecialInfo.indexInfo>)info){
			for (int i = 0; i < currentInfo.size(); i++) {
				if(index.id.equals(((ResultSpecialInfo.indexInfo)currentInfo.get(i)).id)){
					break;
				}
				if(i == currentInfo.size() - 1){
					count++;
				}
			}
		}
		return count;
	}
	
	final void getSpecialPerformdata(){
		
		specialInfo = new AsyncShoppingSpecialInfoService(
				sdkcontext.config.SERVER_ULE,
				sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,
        		"orderlist&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
        		sdkcontext.config.ClientName);
		// The listener is attached before getData is called, so the Start, Success and Failure
		// callbacks are all routed to this view.
		specialInfo.setonResultSpecialInfoServiceLinstener(new onResultSpecialInfoServiceLinstener() {
			
			@Override
			public void Success(httptaskresult task, ResultSpecialInfo result) {
				sdkcontext.endLoading();
				// A null result, a non-zero returnCode or an empty indexArray is reported as 0 (no
				// new data), not as a failure; only Failure reports -1.
				if(result != null && result.returnCode == 0 && result.indexArray.size() > 0){
					int count = checkIsUpdate(result.indexArray);
					// Example: shown ids {a,b} and result {b,c,d} give count 2, so the toast says
					// 2 and the whole result list replaces the old one; a result of only {a} gives
					// 0 and keeps the old list.
					if(count>0){
						referenceComplete(count);
						currentInfo = result.indexArray;
						mSpecialAdapter = new SpecialAdapter(mContext, 0, result.indexArray);
						mListView.setAdapter(mSpecialAdapter);
					}else{
						referenceComplete(0);
					}
				}else{
					referenceComplete(0);
				}
				
			}
			
			@Override
			public void Start(httptaskresult task) {
				sdkcontext.startLoading(mContext);
			}
			
			@Override
			public void Failure(httptaskresult task) {
				sdkcontext.endLoading();
				referenceComplete(-1);
			}
		});
		// Exceptions thrown while starting the request are printed and not rethrown.
		try {
			specialInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recursive climb up the parent chain: it returns the first ancestor that is a WGTContainer,
	 * or null once the root's null parent is reached.
	 */
	final WGTContainer getWGTContainter(ViewParent container){
		if(container == null){
			return null;
		}
		if(container instanceof WGTContainer ){
			return (WGTContainer)container;
		}
		return getWGTContainter(container.getParent());
	}
	
	private void initView() {
		mContext = getContext();
		this.setBackgroundColor(mContext.getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
		inflate(mContext, R.layout.special_layout_com_norvavel_ule_android_lib, this);
		mListView = (ListView) findViewById(R.id.special_listView_com_norvavel_ule_android_lib);
		mPullRefresh = (PullToRefreshView) findViewById(R.id.special_refresh_view_com_norvavel_ule_android_lib);
		// Each header pull starts a new fetch; the header stays in its refreshing state until
		// referenceComplete calls onHeaderRefreshComplete.
		mPullRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getSpecialPerformdata();
			}
		});
		setHanlder();
	}
	
	/**
	 * 刷新完毕
	 * @param total 更新的条数
	 */
	final void referenceComplete(int total){
		// Stamps the header with the current time as "yyyy-MM-dd HH:mm", then picks a toast by the
		// sign of total: negative shows refresh failed, zero shows no new data, positive shows the
		// count, e.g. 3 gives "3条新数据".
		String label = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String last_update_label = getResources().getString(R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
		mPullRefresh.onHeaderRefreshComplete(last_update_label + label);
		
		if(total< 0){
			Toast.makeText(getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
		}else if(total == 0){
			Toast.makeText(getContext(), "无新数据", Toast.LENGTH_SHORT).show();
		}else if(total > 0){
			Toast.makeText(getContext(), total+"条新数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setHanlder() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The search starts at the parent; with no WGTContainer ancestor the tap does
				// nothing.
				WGTContainer container = getWGTContainter(Special.this.getParent());
				if(container!= null){
					SpecialItem wgt = (SpecialItem) container.Add(SpecialItem.class);
					if(mSpecialAdapter != null && wgt!= null){
						indexInfo index = (indexInfo) mSpecialAdapter.getItem(position);
						if(index != null){
							// listings goes to SpecialItem.setData, which splits it on commas into
							// listing ids.
							wgt.setData(index.listings);
						}
					}
				}
			}
		});
	}
	
	public void setData(ResultSpecialInfo data ){

		// Sets the header's last-updated text to the current time and makes data.indexArray the
		// baseline for later checkIsUpdate calls; data must not be null.
		String label = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String last_update_label = getResources().getString(R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
		mPullRefresh.setLastUpdated(last_update_label + label);
		currentInfo = data.indexArray;
		mSpecialAdapter = new SpecialAdapter(mContext, 0, data.indexArray);
		mListView.setAdapter(mSpecialAdapter);
	}
}
