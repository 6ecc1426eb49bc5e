/*
 * Shows the comments for one product in a list, fetched page by page from a remote comment query
 * service. Nothing is requested when the view is built: getComment stores the product list id,
 * requests the first page and shows the item count. getCommentPage creates the Page on its first
 * call and calls increase on it after that. showprdcomm builds the adapter once, gives it this
 * view and the Page for NextPage callbacks, and hands later pages to setData.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingCommentQueryService.CommentQueryServiceLinstener;
import com.norvavel.ule.api.service.android.AsyncShoppingCommentQueryService;
import com.norvavel.ule.common.domain.CommentsViewModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.adapter.FeedbackAdapter;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;

@Lifestyle(life=1,trace=0,refresh=2)
@HeadFootVisibility(head=0,foot=2)
public class FeedBack extends RelativeLayout  implements IHeaderHandler,onNextPagerListener{
	public static final String DES="FeedBack";
	Context mContext;
	private TextView  mNumberItemsLLy;
	private ListView mListView;
	private String PrdlistID=null;
	private FeedbackAdapter mFeedBackAdapter;
	/**
	 * Stays null until the first getCommentPage call, which is how that method knows a first load
	 * from a follow-on page.
	 */
	private Page page;
	public FeedBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	public FeedBack(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public FeedBack(Context context) {
		super(context);
		initView();
	}
	private void getCommentPage(){
		// The first call builds a new window; later calls move the existing one forward through
		// increase before the request is built.
		if(page==null){
			page=new Page();
		}else{
			page.increase();
		}
		try {
			final AsyncShoppingCommentQueryService service = new AsyncShoppingCommentQueryService(
					sdkcontext.config.SERVER_ULE,
					sdkcontext.appinfo,
					sdkcontext.user,
					sdkcontext.device.deviceInfo,
					"feedback&msgid=",
					sdkcontext.config.marketId,
					sdkcontext.device.deviceInfo.deviceinfojson(),
					PrdlistID, page.start, page.end);
			service.setCommentQueryServiceLinstener(new CommentQueryServiceLinstener() {
				@Override
				public void Success(httptaskresult arg0,CommentsViewModle arg1) {
					sdkcontext.endLoading();
					// Only a returnCode of 0 with a reply present updates the list; other replies
					// just end the loading indicator.
					if (arg1 != null&&arg1.returnCode==0) {
						showprdcomm(arg1);
					}
				}
				@Override
				public void Failure(httptaskresult arg0) {
					sdkcontext.endLoading();
					// The step back happens only after an adapter exists and a page above the
					// first was requested, so the first page is never moved backwards.
					if (mFeedBackAdapter != null && page.PageIndex > 1) {
						// The page was advanced for this request: step it back so it is asked again.
						page.PageIndex--;
						page.start -= page.PageSize;
						page.end -= page.PageSize;
						mFeedBackAdapter.setData(null);
					}
				}
				@Override
				public void Start(httptaskresult arg0) {
					sdkcontext.startLoading(mContext);
				}
			});
		// Exceptions from building or starting the request are printed and not passed on.
		service.getData();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initView() {

		mContext=getContext();
		LayoutInflater.from(mContext).inflate(R.layout.feedback_layout_com_norvavel_ule_android_lib, this);
		mNumberItemsLLy=(TextView)findViewById(R.id.feedback_numberItems_tv_com_norvavel_ule_android_lib);
		mListView = (ListView) findViewById(R.id.feedback_listview_lv_com_norvavel_ule_android_lib);
	}
	final void showprdcomm(CommentsViewModle obj) {
		// Parses totalCount with the Integer string constructor, which throws if it is not
		// numeric; PageCount in NextPage relies on this total.
		page.total=new Integer(obj.totalCount);
		if (mFeedBackAdapter == null) {
			mFeedBackAdapter = new FeedbackAdapter(mContext, 0,
				obj.commentInfo);
			mFeedBackAdapter.setOnNextPageListener(this, page);
			mListView.setAdapter(mFeedBackAdapter);
		} else {
			mFeedBackAdapter.setData(obj.commentInfo);
		}

	}
	@Override
	public HeaderData HeaderData() {
		HeaderData headerData=new HeaderData();
		headerData.title=getResources().getString(R.string.feedback_title_com_norvavel_ule_android_lib);
		return headerData;
	}
	@Override
	public void NextPage(Page page) {
		// Requests more only while the current index is below the page count; for example, with 3
		// pages, indexes 1 and 2 lead to a request and index 3 does not.
		if(page.PageIndex<(int)page.PageCount()){
			getCommentPage();
			Toast.makeText(getContext(), page.PageIndex+"/"+page.PageCount(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Must be called before any paging, since the request uses PrdlistID; an itemCount of "12" is
	 * shown as "(12条)".
	 */
	public void getComment(String listID,String itemCount) {
		PrdlistID=listID;
		getCommentPage();
		String str="("+itemCount+"条)";
		mNumberItemsLLy.setText(str);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	
}
