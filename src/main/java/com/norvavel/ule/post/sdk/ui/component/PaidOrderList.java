/*
 * Shows paid orders in a pull-to-refresh ListView, one row per order with its packages, product
 * thumbnails, item count and amount. getOrderdata fetches the first page through
 * AsyncShoppingListOrdersService. The Success callback binds the orders into the adapter, or swaps
 * in an empty layout when nothing comes back. When a row near the end is requested, the adapter
 * calls NextPage, which advances the shared Page and fetches again, and the new page is appended
 * through setData. A header pull reloads with a fresh Page and compares the answer with the cached
 * first page to choose its toast, while clicks in rows and in the empty layout go to the
 * orderListener given to setListener.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingListOrdersService;
import com.norvavel.ule.api.service.android.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.domain.Order;
import com.norvavel.ule.common.domain.OrderListViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.util.DrawTools;
import com.norvavel.ule.post.sdk.util.UtilTools;
import com.norvavel.ule.util.StringHelper;
import com.norvavel.ule.util.UleLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PaidOrderList extends RelativeLayout
    implements onNextPagerListener
{
    /**
     * Adapter over the order list that also buffers incoming pages and asks the owner for the next
     * page once the list is scrolled close to its end.
     */
    public class orderlistAdapter extends ArrayAdapter
    {
    	/**
    	 * Holds the looked-up views of one row and is stored as the row's tag, so a recycled row
    	 * is rebound through setOrder without calling findViewById again.
    	 */
    	public class orderlistItemcache
    	{
    	    ArrayList picList;
    	    LinearLayout confirmPrd;
    	    /**
    	     * Reassigned on every setOrder, so the confirm click always reports the order the row
    	     * currently shows, even after the row is recycled.
    	     */
    	    public Order order;
    	    private TextView createTime;
    	    private TextView orderid;
    	    private TextView orderamount;
    	    private TextView num_TextView;
    	    private View viewLine;
    	    private LinearLayout loadLogisticInfo;
    	    private ImageView buttomImg;
	  	    private android.view.View.OnClickListener onClick;

    	    
    	    public orderlistItemcache(View view){
    	        // The listener reads the order field when the click happens, not when the row is
    	        // created.
    	        onClick = new View.OnClickListener(){
    	        	public void onClick(View v){
    	        		if(v == confirmPrd&& listener!=null){
    	        			listener.goCofirmkPrid(order);
    	        		}
    	        	}
    	        };
    	    	orderid = (TextView)view.findViewById(R.id.shoppingcar_ordernumber_tv_com_norvavel_ule_android_lib);
    	        orderamount = (TextView)view.findViewById(R.id.shoppingcar_itemprice_tv_com_norvavel_ule_android_lib);
    	        num_TextView = (TextView)view.findViewById(R.id.shoppingcar_itemacount_tv_com_norvavel_ule_android_lib);
    	        confirmPrd = (LinearLayout)view.findViewById(R.id.shoppingcar_confirmItem_com_norvavel_ule_android_lib);
    	        buttomImg = (ImageView)view.findViewById(R.id.shoppingcar_buttom_img_com_norvavel_ule_android_lib);
    	        loadLogisticInfo = (LinearLayout)view.findViewById(R.id.shoppingcar_itemsLogistic_lly_com_norvavel_ule_android_lib);
    	        viewLine = view.findViewById(R.id.shopping_itemIconLine_v_com_norvavel_ule_android_lib);
    	        createTime = (TextView)view.findViewById(R.id.shoppingcar_time_tv_com_norvavel_ule_android_lib);
    	        // Must run after confirmPrd is looked up, because setHandler attaches the listener
    	        // to that view.
    	        setHandler();
    	        
    	    }

    		private void isShowConfirmLLy(Order order) {
				Boolean isConfirm = new Boolean(order.isConfirmOrder);
				if(isConfirm)
					confirmPrd.setVisibility(View.VISIBLE);
				else
					confirmPrd.setVisibility(View.GONE);
			}    		
    		/**
    		 * Rebuilds a package's thumbnail strip from scratch, so a recycled row does not keep
    		 * images from the order it showed before.
    		 */
    		private void loadImageView(Order.Delevery delevery,LinearLayout linearLayout){
    			if(linearLayout.getChildCount()>0)
    				linearLayout.removeAllViews();
    			picList = new ArrayList();
    			String prdUrl=null;
    			for (int i = 0; i < delevery.prd.size(); i++) {
    				// Products with a null or empty picture are skipped and add no thumbnail.
    				if(((Order.Prd) delevery.prd.get(i)).product_pic==null||"".equals(((Order.Prd) delevery.prd.get(i)).product_pic))
    					continue;
    				prdUrl = ((Order.Prd) delevery.prd.get(i)).product_pic ;
        	        if(prdUrl!=null){ 
        	        	// The regex matches the literal separator "|*|", and only the first entry
        	        	// is kept; for "a.jpg|*|b.jpg" the thumbnail is "a.jpg".
        	        	String[] str = prdUrl.split("[|][*][|]");
        	        	if(str.length>0){
        	        		picList.add(str[0]);
        	        	 }
        	         }
    			}
	        	// With no usable picture the strip is hidden rather than left empty.
	        	if (picList.size() == 0)
	        		 linearLayout.setVisibility(View.GONE);    				
	        	else{
	        		linearLayout.setVisibility(View.VISIBLE);
	        		// Logs only the last picture value read in the loop above.
	        		UleLog.debug(toString(),prdUrl);
	    		if (picList.size()>0) {
	    			// at most five thumbnails per package
	    			for(int i=0;i<picList.size();i++){
	    				if(i==5)
	    					break;
	    				UleLog.debug(toString(),"URL:"+(String) picList.get(i));
		            	// Each thumbnail is a 46dp frame with 1dp padding around a 45dp image, and
		            	// 11dp sits to its right.
		            	LinearLayout.LayoutParams layoutParams=new  LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 46), UtilTools.dip2Px(mContext,46));	            	
		            	LinearLayout iv = new LinearLayout(mContext);
		            	iv.setBackgroundResource(R.drawable.loadlist_smallicon_bg_com_norvavel_ule_android_lib);
		            	iv.setGravity(Gravity.CENTER);
		                layoutParams.rightMargin = UtilTools.dip2Px(mContext, 11);
		                iv.setPadding(UtilTools.dip2Px(mContext,1), UtilTools.dip2Px(mContext,1), UtilTools.dip2Px(mContext,1), UtilTools.dip2Px(mContext,1));
		                iv.setLayoutParams(layoutParams);
		                LinearLayout.LayoutParams linearLayoutParams = new  LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 45), UtilTools.dip2Px(mContext,45));
		                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		            	ImageViewEx imageView = new ImageViewEx(mContext);
		            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		            	imageView.setAdjustViewBounds(true);
		            	imageView.setLayoutParams(linearLayoutParams);
		            	// The image is loaded asynchronously from the URL by ImageViewEx.
		            	imageView.SetRemoteImgUrl((String) picList.get(i),imagataskbase.ImageType.L);
		            	iv.addView(imageView);
		            	linearLayout.addView(iv);
	    			}
	    		}
	        	}
    		}
    		
    		/**
    		 * Inflates one sub-row per package of the current order, so it must run after setOrder
    		 * has stored the order.
    		 */
    		private void loadPackageInfo() {
    			if(loadLogisticInfo.getChildCount()>0)
        			loadLogisticInfo.removeAllViews();   
    			int index = 0;
    			for(index = 0;index<order.delevery.size();index++){
    				View view = PaidOrderList.inflate(mContext, R.layout.orderlist_package_item_com_norvavel_ule_android_lib,null);
    				TextView packageNumber =(TextView)view.findViewById(R.id.shoppingcar_packageNumber_tv_com_norvavel_ule_android_lib);
    				TextView packageOrderCount = (TextView)view.findViewById(R.id.shoppingcar_packageCount_tv_com_norvavel_ule_android_lib);
    				LinearLayout checkLogisticInfo = (LinearLayout)view.findViewById(R.id.shoppingcar_checkLogisticInfo_com_norvavel_ule_android_lib);
    				// The package is kept as the tag so the shared click code can read which
    				// package was tapped.
    				checkLogisticInfo.setTag(order.delevery.get(index));
    				checkLogisticInfo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(listener != null)
								listener.goChckLogisticInfo((Order.Delevery)arg0.getTag());
						}
					});
    				TextView packageInfo = (TextView)view.findViewById(R.id.shoppingcar_logisticPrd_tv_com_norvavel_ule_android_lib);
    				LinearLayout packageIcon = (LinearLayout)view.findViewById(R.id.shoppingcar_itemsIcon_lly_com_norvavel_ule_android_lib);
    				View viewLine = view.findViewById(R.id.shopping_itemIconLine_v_com_norvavel_ule_android_lib);
    				// An empty package id shows the placeholder text "暂无" in place of a number.
    				if(((Order.Delevery)order.delevery.get(index)).delevery_order_id.equals(""))
    					packageNumber.setText("暂无");    					
    				else{
    					packageNumber.setText(((Order.Delevery)order.delevery.get(index)).delevery_order_id);
    				}
    				// The logistics link is hidden when the package has no package_id, except that
    				// the status check just below forces it visible.
    				if(((Order.Delevery)order.delevery.get(index)).package_id.equals(""))
    					checkLogisticInfo.setVisibility(View.GONE);					
    				else
    					checkLogisticInfo.setVisibility(View.VISIBLE);					
    				// When the list is loaded for the fourth entry of orderlist.CO_ORDER_STATUS,
    				// every package shows the logistics link.
    				if(mCo_order_status.equals(orderlist.CO_ORDER_STATUS[3]))
    					checkLogisticInfo.setVisibility(View.VISIBLE);
    				packageOrderCount.setText(loadPackageNumber((Order.Delevery)order.delevery.get(index))+"");
    				packageInfo.setText(((Order.Delevery)order.delevery.get(index)).package_status.equals("")? "暂无":((Order.Delevery)order.delevery.get(index)).package_status);
    				
					loadImageView((Order.Delevery)order.delevery.get(index),packageIcon);
    				// The separator is hidden under the last package only.
    				if(index == order.delevery.size()-1)
    					viewLine.setVisibility(View.GONE);
    				else
    					viewLine.setVisibility(View.VISIBLE);
    				loadLogisticInfo.addView(view);
    			}
    			
				
			}
		    
    		/**
    		 * Sums product_num over the package, counting a product with a null or empty count as
    		 * one; counts "2", "" and null give 2 + 1 + 1 = 4. A non-numeric count makes
    		 * Integer.parseInt throw.
    		 */
    		private int loadPackageNumber(Order.Delevery delevery) {
    			List prdList = delevery.prd;
    			int countNumber = prdList.size();
    			int count = 0;
    			int index = 0;
    			for(index = 0;index<countNumber;index++){
    				if(((Order.Prd) prdList.get(index)).product_num!=null&&!((Order.Prd) prdList.get(index)).product_num.equals(""))
    				count+=Integer.parseInt(((Order.Prd) prdList.get(index)).product_num);
    				else
    				count++;
    			}
    			return count;
			}
    		private void setHandler() {
				confirmPrd.setOnClickListener(onClick);
			}
    		/**
    		 * Binds one order to this row. The order field is set before the helpers because
    		 * loadPackageInfo reads it.
    		 */
    		final void setOrder(Order order){
    			// Width is the screen width minus two 11dp margins, the same as the padding that
    			// PaidOrderList sets on each side.
    			buttomImg.setImageBitmap(DrawTools.getBumpPic(mContext, mContext.getResources().getDisplayMetrics().widthPixels-UtilTools.dip2Px(mContext, 11)*2));
    		    this.order = order;
    		    orderid.setText(order.esc_orderid);
    		        
    		    String chservice = (String)orderamount.getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib);
    		    // The amount is parsed to a double, formatted with StringHelper.priceformat and
    		    // prefixed with the currency string resource.
    		    orderamount.setText((new StringBuilder()).append(chservice).append(StringHelper.priceformat.format(Double.valueOf(order.order_amount))).toString());
    		    setTextView(order);
    		    loadPackageInfo();
    		    setPrdInfo(order);
    		    isShowConfirmLLy(order);
    		}
    		/**
    		 * Same counting rule as loadPackageNumber, summed over every package of the order, and
    		 * shown with the "件" suffix.
    		 */
    		private void setPrdInfo(Order order) {
    			int countNumber = 0;
    			List delevery = order.delevery;
    			for(int i = 0;i<delevery.size();i++){
    				List prdList = ((Order.Delevery) delevery.get(i)).prd;
    				int perPrdCount = prdList.size();
    				for(int index = 0;index<perPrdCount;index++){
        				if(((Order.Prd) prdList.get(index)).product_num!=null&&!((Order.Prd) prdList.get(index)).product_num.equals(""))
        				countNumber+=Integer.parseInt(((Order.Prd) prdList.get(index)).product_num);
        				else
        				countNumber++;
        			}
    			}
				num_TextView.setText(countNumber+"件");
			}
			private void setTextView(Order order) {
				// Keeps only the text before the first space of create_time; "A B" shows as "A".
				createTime.setText(order.create_time.split(" ")[0]);
			}

			
    	}

    	/**
    	 * Shared with PaidOrderList through setOnNextPageListener, so prenum and the page index
    	 * are read from the owner's Page.
    	 */
    	private Page page;
    	/**
    	 * True from the moment a next-page request is sent until setData delivers the page or
    	 * Failure clears it, which stops a duplicate request.
    	 */
    	private boolean loading;
    	private onNextPagerListener nextpagelistener;
    	/**
    	 * Holds a page waiting to be moved into the adapter. installData empties this list as it
    	 * moves the orders.
    	 */
    	private List _data;
    	private int resourceXML;
    	
    	
    	
    	
    	
    	/**
    	 * The list passed here becomes the adapter's backing list, and the layout resource is
    	 * inflated for every new row.
    	 */
    	public orderlistAdapter(Context mcontext, List list,int resourceXML)
    	{
    	    super(mcontext, 0, list);
    	    loading = false;
    	    nextpagelistener = null;
    	    _data = null;
    	    this.resourceXML = resourceXML;
    	}
    	
    	
    	
    	/**
    	 * A request is sent only when no page is buffered, none is already loading, and a listener
    	 * has been set.
    	 */
    	private void fetchNextPage(){
    		if(!installData() && !loading && nextpagelistener != null){
    			loading = true;
    			nextpagelistener.NextPage(page);
    		}
    	}
    	/**
    	 * Moves every buffered order into the adapter in order and returns true if anything was
    	 * moved; a null or empty buffer returns false.
    	 */
    	private boolean installData(){
    		if(_data!=null && _data.size()!=0){
    		    while(_data.size() > 0)
    		    	super.add((Order) _data.remove(0));
    			return true;
    		}
    		return false;
    	}
    	
    	@Override
    	public Order getItem(int position){
    		// Prefetches when the row prenum places before the last one is requested; with 20 rows
    		// and prenum 3, asking for position 16 triggers it.
    		if (position == getCount() -1 - page.prenum){
    			fetchNextPage();
    		}
    		return (Order) super.getItem(position);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent){
    		Order item = getItem(position);
    		if (convertView == null){
    			// The context must be an Activity, because its inflater is used here.
    			convertView = ((Activity)getContext()).getLayoutInflater().inflate(resourceXML, null);
    			convertView.setTag(new orderlistItemcache(convertView));
    		}
    		((orderlistItemcache)convertView.getTag()).setOrder(item);
    		return convertView;
    	}

    	/**
    	 * Appends a page. The passed list is emptied, since installData removes each order from
    	 * it.
    	 */
    	public void setData(List list){
    		_data = list;
    		installData();
    		// Clearing loading here lets the next prefetch fire; a failed next-page request clears
    		// it in loadOrderdata's Failure instead.
    		loading = false;
    	}
    	
    	/**
    	 * Both arguments must be non-null; otherwise the call is ignored and any earlier listener
    	 * and page stay in place.
    	 */
    	public void setOnNextPageListener(onNextPagerListener listener,Page page){
    		if(listener!=null && page !=null){
    			nextpagelistener = listener;
    			this.page = page;	
    		}
    	}
    	
    	
    	/**
    	 * Adds a "包裹号:" row with the given count text to the view, and makes the whole view call
    	 * gotoPay with this package number and its products.
    	 */
    	private void setDeleveryView(final String packageNo,String count,ViewGroup view,final List prds){
    		View ly = LayoutInflater.from(getContext()).inflate(R.layout.shoppingcar_deductible_com_norvavel_ule_android_lib, null);
    		TextView packageCode = (TextView)ly.findViewById(R.id.shoppingcar_dedutible_title_com_norvavel_ule_android_lib);
    		TextView textTips  = (TextView)ly.findViewById(R.id.shoppingcar_dedutible_content_com_norvavel_ule_android_lib);
    		packageCode.setText("包裹号:"+packageNo);
    		textTips.setText(count);
    		view.addView(ly);
    		view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.gotoPay(packageNo, prds);
					}
				}
			});
    	}
    	
    	
    }
    	    
    /**
     * Receives every click action. Each handler checks for null, so the list works without a
     * listener.
     */
    orderListener listener;
    private ListView listView = null;
    /**
     * Paging state shared with the adapter; NextPage replaces it with the page the adapter passes
     * in.
     */
    Page mPage = new Page();
    private orderlistAdapter adapter = null;
    /**
     * True until a non-empty answer arrives; also set again by the empty layout and by detaching,
     * and it controls whether getOrderdata reloads.
     */
    public boolean isFirst;
    /**
     * The status filters are sent with every request and are replaced only by getOrderdata while
     * isFirst is true.
     */
    String mCo_order_status = orderlist.CO_ORDER_STATUS[2];
    private String mDlo_order_status = orderlist.DLO_ORDER_STATUS[0];
    private String mShip_item_notify_email = orderlist.SHIP_ITEM_NOTIFY_EMAIL[0];
    PullToRefreshView pullToRefreshView;
    Context mContext;
    /**
     * False from a getOrderdata call until the next successful response, so getCurrentNumbers can
     * tell that no count is known yet.
     */
    boolean refreshed = false;
    /**
     * The first page from the last full load or refresh, used by checkReferesh as the baseline for
     * spotting new orders.
     */
    OrderListViewModle cachedFirstItem;
    /**
     * Toasts in referenceComplete are shown only while the view is attached.
     */
    private boolean isInScreen = false;
    
    
    
    /**
     * Builds the layout in code: a ListView without divider, selector or cache tint, placed inside
     * a PullToRefreshView that fills this 11dp-padded layout.
     */
    public PaidOrderList(Context context){
    	super(context);
    	isFirst = true;
    	listView = new ListView(context);
    	
    	mContext = getContext();
        setPadding(UtilTools.dip2Px(mContext, 11), UtilTools.dip2Px(mContext, 11), UtilTools.dip2Px(mContext, 11), UtilTools.dip2Px(mContext, 11));
    	setBackgroundColor(this.mContext.getResources().getColor(R.color.total_bg_com_norvavel_ule_android_lib));
    	listView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    	listView.setVerticalFadingEdgeEnabled(false);
    	listView.setFocusableInTouchMode(false);
    	listView.setDivider(null);
    	listView.setCacheColorHint(Color.parseColor("#00000000"));
    	listView.setSelector(new ColorDrawable(0));
    	pullToRefreshView = new PullToRefreshView(context);
    	pullToRefreshView.setOrientation(LinearLayout.VERTICAL);
    	pullToRefreshView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	pullToRefreshView.addView(listView);
    	addView(pullToRefreshView);
    	pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down always starts again from a fresh Page, with no loading dialog and in
				// refresh mode.
				Page page = new Page();
				loadOrderdata(page,false,true);
			}
		});
    }

    /**
     * Replaces the list with the empty layout. Setting isFirst again lets a later getOrderdata
     * reload.
     */
    final void bindNoOrderInfo()
    {
        isFirst = true;
        removeAllViews();
        inflate(getContext(), R.layout.empty_layout_com_norvavel_ule_android_lib, this);
        Button btn_go_product = (Button)findViewById(R.id.empty_goPrd_btn_com_norvavel_ule_android_lib);
        TextView emptyText = (TextView) findViewById(R.id.empty_tv_com_norvavel_ule_android_lib);
        emptyText.setText("暂无订单!");
        btn_go_product.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		if(listener!=null){
        			listener.GoIndex();
        		}
        	}
        });
    }

	/**
	 * Puts the orders on screen, building the adapter when none exists or appending to it through
	 * setData.
	 */
	final void binddata(OrderListViewModle orderlist)
    {
        // bindNoOrderInfo took the list out for the empty layout: orders put it back.
        if (pullToRefreshView.getParent() == null) {
            removeAllViews();
            addView(pullToRefreshView);
        }
        try{
            // A missing or unparsable order count leaves the total at zero instead of failing the
            // bind.
            mPage.total = new Integer(orderlist.orderInfo.order_count);
        }
        catch(Exception e)
        {
            mPage.total = Integer.valueOf(0);
        }
        Log.v("mPage.total", String.valueOf(mPage.total));
        if(adapter == null)
        {
            // This adapter uses the backing list from the response directly as its first page.
            adapter = new orderlistAdapter(getContext(), orderlist.orderInfo.orders,R.layout.shoppingcar_unpaid_list_item_com_norvavel_ule_android_lib);
            adapter.setOnNextPageListener(this, mPage);
            
            listView.setAdapter(adapter);
        } else
        {
            adapter.setData(orderlist.orderInfo.orders);
        }
    }
	/**
	 *@return 返回刷新的新数据的总个数
	 * */
	final int checkReferesh(OrderListViewModle orderListViewModle){
		int result = 0;
		if(orderListViewModle!=null&&cachedFirstItem!=null){
			// Cursor into the cached orders; it moves on only when a new order matches the cached
			// order at that position.
			int index_Cache = 0;
			try{
			for(int index_new = 0;index_new<orderListViewModle.orderInfo.orders.size();index_new++){
				Order of1 = ((Order) cachedFirstItem.orderInfo.orders.get(index_Cache));
				Order of2 = ((Order) orderListViewModle.orderInfo.orders.get(index_new));
				// A new order whose id differs from the cached order under the cursor counts as
				// new, so cached [A,B] against new [C,A,B] gives 1.
				if(of2.order_id.equals(of1.order_id)){
					List dele1 = of2.delevery;
					List dele2 = of1.delevery;
					if(dele1!=null&&dele1.size()>0){
						int packageCount = dele1.size();
						// 0: unchanged, 1: comment state changed, 2: an uncommented product was found
						int commentState = 0;
						for(int dele_index = 0;dele_index<packageCount;dele_index++){
							
							List prd1 = ((Order.Delevery) dele1.get(dele_index)).prd;
							List prd2 = ((Order.Delevery) dele2.get(dele_index)).prd;
							// Products are compared by position, so the cached package must hold
							// at least as many products as the new one.
							if(prd1!=null && prd1.size()>0){
								int prd_count = prd1.size();
								for(int prd_index = 0;prd_index<prd_count;prd_index++){
									if(!((Order.Prd) prd1.get(prd_index)).is_comment.equals(((Order.Prd) prd2.get(prd_index)).is_comment))
										commentState = 1;
									// An uncommented product stops the scan and overrides an
									// earlier change, so that order is not counted.
									if(((Order.Prd) prd1.get(prd_index)).is_comment.equals("false")){
										commentState = 2;
										break;
									}
								}
							}
							if(commentState == 2)
								break;
						}
						if(commentState == 1)
							result++;
					}
					// Only reached on an id match, so the cursor follows the cached order list in
					// order.
					index_Cache++;
				}else
					result++;	
			}
			}
			catch(Exception e){
			}
		}
		return result;
	}
	
	/**
	 * Closes the header with a time-stamped label. A negative result means failure, zero means
	 * nothing new, and a positive number is the count of new orders.
	 */
	final void referenceComplete(int result){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = UtilTools.getCurrentTime(df);
		String lastUpdate = getResources().getString(R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
		pullToRefreshView.onHeaderRefreshComplete(lastUpdate+date);
        
        if(isInScreen){
        	if(result<0)
        		Toast.makeText(getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
        	else if(result==0)
      			Toast.makeText(getContext(), "无新数据", Toast.LENGTH_SHORT).show();
        	else if(result>0)
        		Toast.makeText(getContext(), result+"条新数据", Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Only a positive count rebuilds the list and replaces the baseline; otherwise the rows stay
	 * as they are and the header just closes.
	 */
	final void showRefereshResult(int data,OrderListViewModle orderListViewModle){
		if(data>0){
				reset();
				binddata(orderListViewModle);
				cachedFirstItem = orderListViewModle;
				referenceComplete(data);
		}else
			referenceComplete(0);
	}
	
	/**
	 * Called by the adapter on the UI thread. Loading is posted, and only when pages remain.
	 */
	public void NextPage(Page page){
		mPage = page;
		if(mPage.PageIndex < (int) mPage.PageCount()) post(new Runnable(){
		    public void run()
		    {
		        mPage.increase();
		        // The toast shows the new page index over the page count, for example "2/5".
		        Toast.makeText( getContext(),  new StringBuilder(String.valueOf(mPage.PageIndex)).append("/").append(mPage.PageCount()).toString(), Toast.LENGTH_SHORT).show();
			    loadOrderdata(mPage,true,false);
		    }
		});
	}
	public  int getCurrentNumbers()
    {
        // Returns -1 while nothing has loaded since the last getOrderdata, otherwise the total
        // from the latest bound response.
        return isFirst && !refreshed ? -1 : mPage.total.intValue();
    }
    
    public void getOrderdata(String co_order_status, 
    								String dlo_order_status,
    								String ship_item_notify_email)
    {
    	refreshed = false;
        // Loads only while isFirst is true, so repeated calls while the list is attached and
        // filled do nothing.
        if(isFirst)
        {
            mPage = new Page();
            Log.d("orderlist", "First is true");
            mCo_order_status = co_order_status;
            mDlo_order_status = dlo_order_status;
            mShip_item_notify_email = ship_item_notify_email;
            reset();
            loadOrderdata(mPage,true,false);
        }
    }
    
    /**
     * Sends one page request. needLoading controls the blocking loading dialog, and isReferesh
     * sends the answer to the refresh comparison.
     */
    public void loadOrderdata(final Page page,final boolean needLoading,final boolean isReferesh){
    	AsyncShoppingListOrdersService service = new AsyncShoppingListOrdersService(sdkcontext.config.SERVER_ULE,
                sdkcontext.appinfo, sdkcontext.user, sdkcontext.device.deviceInfo,"paidorderlist&msgid=",sdkcontext.config.marketId,sdkcontext.device.deviceInfo.deviceinfojson() , 
                sdkcontext.user.userID, 
                page.PageIndex,
                page.PageSize,
                mCo_order_status,
                mDlo_order_status,
                mShip_item_notify_email,sdkcontext.config.ClientName);
        
    	
    	service.setListOrdersServiceLinstener(new ShoppingListOrdersService.ListOrdersServiceLinstener() {
			
			@Override
			public void Start(httptaskresult result) {
				if(needLoading)
					sdkcontext.startLoading(getContext());
			}
			
			@Override
			public void Success(httptaskresult result,OrderListViewModle orderListViewModle) {
		        refreshed = true;
				// An answer counts as data only when the return code parses to zero and at least
				// one order is present.
				if((orderListViewModle.returnCode == Integer.valueOf("0000").intValue()) && orderListViewModle.orderInfo != null && orderListViewModle.orderInfo.orders != null && orderListViewModle.orderInfo.orders.size() > 0)
		        {
					isFirst = false;
					if(isReferesh){
						int result2 = checkReferesh(orderListViewModle);
						showRefereshResult(result2, orderListViewModle);
					}
					else{
						// Only a page-one answer becomes the refresh baseline.
						if(page.PageIndex == 1)
							cachedFirstItem = orderListViewModle;
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String date = UtilTools.getCurrentTime(df);
						String lastUpdate = getResources().getString(R.string.pull_to_refresh_last_update_com_norvavel_ule_android_lib);
						pullToRefreshView.setLastUpdated(lastUpdate+date);
		            	binddata(orderListViewModle);
					}
		            
		        }else
		        {
		        	// An empty refresh answer shows the empty layout and reports nothing new.
		        	if(isReferesh){
		        		bindNoOrderInfo();
		        		referenceComplete(0);
		        	}
		            else if(isFirst)
		                bindNoOrderInfo();
		        }
				// The loading dialog is closed on every success path, but only if this request
				// opened it.
				if(needLoading)
					sdkcontext.endLoading();
			}
			
			@Override
			public void Failure(httptaskresult result) {
				if(needLoading)
					sdkcontext.endLoading();
				if(isReferesh)
					referenceComplete(-1);
				else if(page.PageIndex > 1){
					// The page index was advanced before this request: step it back so the same page is asked again.
					page.PageIndex--;
					if(adapter != null)
						adapter.loading = false;
				}
			}
		});
    	// An exception from starting the request is only printed, so no callback runs and any
    	// loading dialog for it is left open.
    	try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
    
    public void mySetOnItemClickListener(AdapterView.OnItemClickListener onitemclicklistener)
    {
        listView.setOnItemClickListener(onitemclicklistener);
    }

	@Override
	protected void onAttachedToWindow() {
		// Marks the view visible for the refresh toasts.
		isInScreen = true;
	}



	@Override
	protected void onDetachedFromWindow() {
		// Setting isFirst here makes the next getOrderdata after reattaching load again from the
		// first page.
		isFirst = true;
		isInScreen = false;
		super.onDetachedFromWindow();
	}


    /**
     * Starts a new Page and gives the ListView an empty adapter. The field is then cleared, so the
     * next binddata builds a fresh adapter from the response.
     */
    public void reset()
    {
        mPage = new Page();
        adapter = new orderlistAdapter(getContext(), new ArrayList(),R.layout.shoppingcar_order_list_item_com_norvavel_ule_android_lib);
        adapter.setOnNextPageListener(this, mPage);
        listView.setDivider(null);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(new ColorDrawable(0)); 
        listView.setAdapter(adapter);
        adapter = null;
    }

    public void setListener(orderListener listener){
    	this.listener = listener;
    }
    /**
     * Callbacks raised by the list: logistics and confirm taps in a row, pay taps on package rows,
     * and the empty layout's button.
     */
    public interface orderListener{
		public void goChckLogisticInfo(Order.Delevery delevery);
		public void goCofirmkPrid(Order order);
		public void gotoOrderDetail(Order order);
		public void gotoPay(String packageCode,List prdList);
		public void GoIndex();
	}

   
}
