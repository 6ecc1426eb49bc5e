/*
 * Shows the user's favorite items in a grid, fetched one page at a time from a remote favorite
 * query service. Building the view inflates the layout and at once requests the first page. A good
 * reply goes to binddata, which creates the adapter once and then hands it each later page. The
 * adapter calls NextPage with the shared Page to move the window. Item taps either open a product
 * detail widget or send a delete request, and a successful delete drops the adapter and Page and
 * reloads from the start.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingDelFavoriteService.DelFavoriteServiceLinstener;
import com.norvavel.ule.api.service.ShoppingFavoriteQueryService.FavoriteQueryServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingDelFavoriteService;
import com.norvavel.ule.api.service.android.AsyncShoppingFavoriteQueryService;
import com.norvavel.ule.common.domain.FavoriteItem;
import com.norvavel.ule.common.domain.FavoriteQueryModle;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.FavoriteAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.FavoriteAdapter.onFavoriteEvent;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.authenticate;

//收藏夹
@Lifestyle(life=0,trace=4,refresh=2)
@authenticate(aut=true,save=false)
@HeadFootVisibility(head=0,foot=2)
@UleEventEntry(methodName="UleEventEntry")
public class Favorite extends RelativeLayout  implements IHeaderHandler,onNextPagerListener {
	public static final String DES="Favorite";
	GridView mGridView;
	LinearLayout mEmptyLayoutLLy;
	Context mContext;
	FavoriteAdapter mAdapter;
	Button mBackBTN,mGoIndexBTN;
	public Favorite(Context context) {
		super(context);
		initView();
	}
	public Favorite(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	/**
	 * Reads the event code but takes no action on it.
	 */
	public void UleEventEntry(WGTContainer container, UleEvent uevt) {
		int i=uevt.Event;

	}
	/**
	 * Shared with the adapter through setOnNextPageListener, so NextPage changes this same object
	 * in place; deleteSuccess replaces it with a fresh Page.
	 */
	private Page page=null;
	/**
	 * Becomes false after the first successful bind and true again after a delete; initView passes
	 * it to getData as pageFlag.
	 */
	boolean isFirst=true;
	private void initView() {
		page=new Page();
		mContext=getContext();
		LayoutInflater.from(mContext).inflate(R.layout.favorite_layout_com_norvavel_ule_android_lib, this);
		mEmptyLayoutLLy=(LinearLayout)findViewById(R.id.favoriate_emptyLayout_lly_com_norvavel_ule_android_lib);
		mGridView=(GridView)findViewById(R.id.favorite_item_gv_com_norvavel_ule_android_lib);
		mBackBTN=(Button)findViewById(R.id.favorite_back_btn_com_norvavel_ule_android_lib);
		mGoIndexBTN=(Button)findViewById(R.id.favorite_goPrd_btn_com_norvavel_ule_android_lib);

		// The first page is requested with pageFlag true, so an error code in the reply shows the
		// empty layout instead of an empty grid.
		getData(page,isFirst);
		setHandler();
	}
	private void setHandler(){
		mBackBTN.setOnClickListener(onClick);
		mGoIndexBTN.setOnClickListener(onClick);
	}
	
	
	@Override
	public HeaderData HeaderData() {
		HeaderData headerData=new HeaderData();
		headerData.title=mContext.getResources().getString(R.string.favorite_title_com_norvavel_ule_android_lib);
		return headerData;
	}
	@Override
	public void NextPage(Page page) {
		// Shifts the window by one page before checking it. For example, with PageSize 10, start
		// 10 and total 25, start becomes 20, which is below 25, so page data is requested; the
		// next call makes start 30, and nothing is requested.
		page.start += page.PageSize;
		page.end += page.PageSize;
		page.PageIndex++;
		if(page.start<page.total){
			Toast.makeText(getContext(), page.PageIndex+"/"+page.PageCount(), Toast.LENGTH_SHORT).show();
			getData(page,false);
		}
	}
	/**
	 * One listener serves both buttons and tells them apart by object identity.
	 */
	private OnClickListener onClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v==mBackBTN){
				goBack();
			}else if(v==mGoIndexBTN){
				goIndex();
			}
		}
	};
	final void goBack(){
		// A null parent means the view is detached, and nothing happens; a parent that is not a
		// WGTContainer makes the cast throw.
		WGTContainer container=(WGTContainer)getParent();
		if(container!=null){
			container.Back();
		}
	}
	final void goIndex() {
		WGTContainer container=(WGTContainer)getParent();
		if(container!=null){
			// Asks the container to add an Index widget; the returned view is not used further.
			Index favorite1=(Index)container.Add(Index.class);       
		} 
	}
	
	
	/**
	 * p gives the start and end of the window to request. pageFlag is true for a first load or a
	 * reload after a delete, and false for follow-on pages from NextPage.
	 */
	private void getData(Page p,final boolean pageFlag) {

		final AsyncShoppingFavoriteQueryService service;
		
			service= new AsyncShoppingFavoriteQueryService(
					sdkcontext.config.SERVER_ULE,
					sdkcontext.appinfo, 
					 sdkcontext.user,
					 sdkcontext.device.deviceInfo, "farivote&msgid=",  
					sdkcontext.config.marketId,
					 sdkcontext.device.deviceInfo.deviceinfojson(),
					 sdkcontext.user.userID,
					sdkcontext.getSessionID(), p.start, p.end);
			
		service.setFavoriteQueryServiceLinstener(new FavoriteQueryServiceLinstener() {
			@Override
			public void Success(httptaskresult arg0,FavoriteQueryModle arg1) {
				sdkcontext.endLoading();
				// A returnCode of 0 marks success; both the success and failure callbacks end the
				// loading indicator that Start began.
				if(arg1!=null&&arg1.returnCode==0){
					mGridView.setVisibility(View.VISIBLE);
					binddata(arg1);
					isFirst=false;
					mEmptyLayoutLLy.setVisibility(View.GONE);
				}else{
					// An error code on a follow-on page leaves the current grid as it is; only a
					// first load switches to the empty layout.
					if(pageFlag){
						mGridView.setVisibility(View.INVISIBLE);
						mEmptyLayoutLLy.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void Failure(httptaskresult arg0) {
				sdkcontext.endLoading();
				if (!pageFlag && mAdapter != null) {
					// The page was advanced for this request: step it back so it is asked again.
					p.PageIndex--;
					p.start -= p.PageSize;
					p.end -= p.PageSize;
					mAdapter.setData(null);
				}
			}

			@Override
			public void Start(httptaskresult arg0) {
				sdkcontext.startLoading(mContext);
			}
			
		});
		// An exception thrown while starting the request is printed and not passed on.
		try {
			service.getData();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	final void binddata(FavoriteQueryModle mode){
		// totalCount arrives as a string, and parseInt throws if it is null or not numeric.
		// NextPage compares against this total.
		page.total=Integer.parseInt(mode.totalCount);
		if(mAdapter==null){
		// The adapter is built only on the first good reply and given this view and the page, so
		// it can call NextPage.
		mAdapter=new FavoriteAdapter(getContext(), 0, mode.favoriteInfo);
		mGridView.setAdapter(mAdapter);
		mAdapter.setOnNextPageListener(this, page);
		mAdapter.setOnFavoriteEvent(new onFavoriteEvent() {
			
			@Override
			public void onFavoriteOnclickEvent(int position) {
				// Turns the item's listId into a string for the detail widget.
				String listId=""+mAdapter.getItem(position).listId;
				open2PrdDetailLayout(listId);
			}
			
			@Override
			public void onFavoriteDeleteEvent(int position) {
				FavoriteItem Item=mAdapter.getItem(position);
				deleteFavoriteItem(Item);
			}
		});
		}else{
			// Later pages reuse the existing adapter and pass it the new list.
			mAdapter.setData(mode.favoriteInfo);
		}
	}
	final void open2PrdDetailLayout(String listId) {
		WGTContainer container=(WGTContainer)getParent();
		if(container!=null){
			// PrdDetail loads its data only if the container returns a view.
			PrdDetail favorite2=(PrdDetail)container.Add(PrdDetail.class);
			if(favorite2!=null){
				favorite2.getdata(listId);
			}
		}
	}
	final void deleteFavoriteItem(FavoriteItem favoriteItem){
		    delData(favoriteItem);
	}
	/**
	 * Clearing mAdapter and page makes the reload below build a new adapter from the first page,
	 * with pageFlag true as on first load.
	 */
	final void deleteSuccess(){
		mAdapter=null;
		page=new Page();
		isFirst=true;
		getData(page, true);
		Toast.makeText(getContext(), "删除成功!", Toast.LENGTH_SHORT).show();
	}
	/**
	 * The result object is ignored; the user sees a fixed message.
	 */
	final void error(httptaskresult arg0){
		Toast.makeText(getContext(), "删除失败，请重新尝试", Toast.LENGTH_SHORT).show();
	}
	public void delData(FavoriteItem item) {

	
		// The item to delete is sent as string forms of its listId and itemId, together with the
		// same session and device data as the query.
		final AsyncShoppingDelFavoriteService service=
				new AsyncShoppingDelFavoriteService(
						sdkcontext.config.SERVER_ULE,
						sdkcontext.appinfo, 
						sdkcontext.user,
						sdkcontext.device.deviceInfo, "farivote&msgid=",  
						sdkcontext.config.marketId,
						sdkcontext.device.deviceInfo.deviceinfojson(),
						sdkcontext.user.userID,
						String.valueOf(item.listId), String.valueOf(item.itemId),
						sdkcontext.getSessionID());
					service.setDelFavoriteServiceLinstener(new DelFavoriteServiceLinstener() {
					public void Success(httptaskresult arg0,ResultViewModle arg1) {
						sdkcontext.endLoading();
						// A returnCode of 0 reloads the list; any other code, or a null reply,
						// shows the failure toast.
						if(arg1!=null&&arg1.returnCode==0){
							deleteSuccess();
						}else{
							error(arg0);
						}
					}
					// A transport failure only ends the loading indicator, with no message, unlike
					// an error code in the reply.
					public void Failure(httptaskresult arg0) {
						sdkcontext.endLoading();
					}
					public void Start(httptaskresult arg0) {
						sdkcontext.startLoading(getContext());
					}
					
				});
				try {
					service.getData();
				}catch(Exception e){
					e.printStackTrace();
				}
	}
	
	
}
