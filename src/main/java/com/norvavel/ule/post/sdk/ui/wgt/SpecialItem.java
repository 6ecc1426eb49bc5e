/*
 * Shows a paged grid of products for a comma-separated list of listing ids and opens a product
 * detail widget on a tap. setData resets paging and calls getData; it is reached directly from
 * Special or through UleEventEntry. getData starts an async request for mPage's current start and
 * end range. On success, binddata creates the adapter for the first page and passes data to it on
 * later pages. The adapter is given this view as its next-page listener, so NextPage advances the
 * page and fetches again. isEnd and mPage are shared between these steps and both are reset by
 * setData.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingMutipleItemService;
import com.norvavel.ule.api.service.android.AsyncShoppingMutipleItemService;
import com.norvavel.ule.common.domain.Product;
import com.norvavel.ule.common.domain.ProductDetailListViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.component.SpecialItemAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

/**
 * WGT
 * 专题详情
 *
 */
@HeadFootVisibility(foot = 2, head = 0)
@UleEventEntry(methodName = "UleEventEntry")
@Lifestyle(life = 1, refresh = 2, trace = 4)
public class SpecialItem extends RelativeLayout implements IHeaderHandler,onNextPagerListener  {

    public static final String DES="SpecialItem";
    Context mContext;
    private GridView gridView;
    SpecialItemAdapter mAdapter;
    /**
     * Set when a page returns fewer than PageSize items; it stops NextPage from fetching again
     * until setData resets it.
     */
    boolean isEnd;
    /**
     * Replaced by each setData call; its start and end bound each request, and total holds the
     * number of listing ids.
     */
    Page mPage;
    private AsyncShoppingMutipleItemService mutipleitemservice = null;
    public SpecialItem(Context context){
       super(context);
       initView();
    }
    
    public SpecialItem(Context context,AttributeSet attr){
        super(context,attr);
        initView();
    }
    public SpecialItem(Context context,Action action){
        super(context);
        initView();
    }

    public void UleEventEntry(WGTContainer container,UleEvent event){
        switch (event.Event) {
        // Only this event code is handled: the event is cast to UleEventByAction and its action's
        // listid drives setData; every other code is ignored.
        case 3846:
           UleEventByAction eventByAction= (UleEventByAction)event;
           setData(eventByAction.action.listid);
            break;

        default:
            break;
        }
    }
    
    final void binddata(ProductDetailListViewModle result){
        // mAdapter is null only after setData, so the first successful page builds the adapter and
        // registers this view and mPage for next-page callbacks.
        if(mAdapter == null){
            mAdapter = new SpecialItemAdapter(mContext, 0, result.listInfos);
            mAdapter.setOnNextPageListener(this, mPage);
            gridView.setAdapter(mAdapter);
        }else{
            mAdapter.setData(result.listInfos);
        }
    }
    
    private void initView(){
        mContext = getContext();
        inflate(mContext, R.layout.famous_item_com_norvavel_ule_android_lib, this);
        gridView=(GridView)findViewById(R.id.famous_item_gv_com_norvavel_ule_android_lib);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // The direct parent is cast to WGTContainer without the ancestor search Special
				 // uses, so a parent of any other type throws ClassCastException on tap.
				 WGTContainer container = (WGTContainer)SpecialItem.this.getParent();
				if(container!= null){
					PrdDetail wgt = (PrdDetail) container.Add(PrdDetail.class);
					if(wgt!= null && mAdapter != null){
						Product detailData = mAdapter.getItem(position);
	                    // The product's numeric listId is passed to PrdDetail as a string.
	                    wgt.getdata(detailData.listId+"");
					}
				}
			}
		});
    }
    
    @Override
    public HeaderData HeaderData() {
        HeaderData data = new HeaderData();
        data.title = "专题详情";
        return data;
    }

    private String listidS = "";
    /**
     * Splitting "11,12,13" gives total 3; an empty string still splits to one element, so total is
     * 1. A null listid throws before any request.
     */
    public void setData(String listid){
    	isEnd = false;
    	mPage = new Page();
        mAdapter  = null;
        String[] listids = listid.split(",");
        mPage.total = listids.length;
        listidS = listid;
        getData();
    }
    
    private void getData(){
    	// The service captures mPage.start and mPage.end when it is built, so the page must be
    	// moved before getData is called.
    	mutipleitemservice = new AsyncShoppingMutipleItemService(
    			sdkcontext.config.SERVER_ULE,sdkcontext.appinfo,sdkcontext.user,sdkcontext.device.deviceInfo,
        		"&msgid=", sdkcontext.config.marketId, sdkcontext.device.deviceInfo.deviceinfojson(),
        		listidS, mPage.start, mPage.end, sdkcontext.config.ClientName,"","","");
		//设置回调
		mutipleitemservice.setMutipleItemServiceLinstener(new ShoppingMutipleItemService.MutipleItemServiceLinstener() {
			@Override
			public void Start(httptaskresult task) {
				sdkcontext.startLoading(mContext);
			}
			@Override
			public void Success(httptaskresult task, ProductDetailListViewModle result) {
				sdkcontext.endLoading();
				if (result != null && result.returnCode == 0&& result.listInfos != null && result.listInfos.size() > 0) {
					
					// Example: with PageSize 10, a page of 7 items sets isEnd, and later NextPage
					// calls show the last-page toast instead of fetching.
					if(result.listInfos.size() < mPage.PageSize){
						isEnd = true;
					}
					binddata(result);
				} else if (result != null) {
					sdkcontext.openToast(mContext ,result.returnMessage);
				}
			}
			
			@Override
			public void Failure(httptaskresult task) {
				sdkcontext.endLoading();
				// A failed first page, or a failure before any adapter exists, leaves the page
				// untouched.
				if (mAdapter != null && mPage.PageIndex > 1) {
					// The page was advanced for this request: step it back so it is asked again.
					mPage.PageIndex--;
					mPage.start -= mPage.PageSize;
					mPage.end -= mPage.PageSize;
					mAdapter.setData(new java.util.ArrayList<Product>());
				}
			}
			});
		try {
			mutipleitemservice.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

    @Override
    public void NextPage(Page page) {
    	// A start already past total ends here. Otherwise the page is advanced and a fetch runs
    	// only if the new start is still below total and isEnd is unset. For example, total 3 with
    	// the new start at 3 gives the last-page toast.
    	if(page.start> page.total){
    		Toast.makeText(getContext(),"已经是最后一页了", Toast.LENGTH_SHORT).show();
    	}else{
	        page.increase();
	        if(page.start< page.total && !isEnd){
	        	Toast.makeText(getContext(),page.PageIndex+"/"+page.PageCount(), Toast.LENGTH_SHORT).show();
	        	getData();
	        }else{
	        	Toast.makeText(getContext(),"已经是最后一页了", Toast.LENGTH_SHORT).show();
	        }
    	}
    }
}
