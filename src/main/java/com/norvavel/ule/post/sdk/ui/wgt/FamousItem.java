/*
 * Shows a grid of product listings fetched page by page from the listing-index service, and opens
 * a product detail view when a cell is tapped. A fetch starts at UleEventEntry, which passes the
 * action's list id as module keys to getData(String, String). That method resets the page and
 * adapter and calls getData(Page), which starts a request only when none is pending. binddata
 * turns each successful response into Product objects shown through a SpecialItemAdapter, and this
 * view is registered as the adapter's next-page listener. A failed fetch for a later page steps
 * the page back.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingListingIndexGetService;
import com.norvavel.ule.api.service.android.AsyncShoppingListingIndexGetService;
import com.norvavel.ule.api.service.android.AsyncShoppingMutipleItemService;
import com.norvavel.ule.common.domain.ListingIndexViewModle;
import com.norvavel.ule.common.domain.ListingNewIndexViewModle$ListingNewIndexItem;
import com.norvavel.ule.common.domain.Product;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.Page;
import com.norvavel.ule.post.sdk.ui.adapter.onNextPagerListener;
import com.norvavel.ule.post.sdk.ui.component.SpecialItemAdapter;
import com.norvavel.ule.post.sdk.ui.component.image.ImageViewEx;
import com.norvavel.ule.post.sdk.ui.component.image.imagataskbase;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;
import com.norvavel.ule.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

@HeadFootVisibility(foot = 2, head = 0)
@Lifestyle(life = 1, refresh = 2, trace = 4)
@UleEventEntry(methodName = "UleEventEntry")
public class FamousItem extends RelativeLayout implements IHeaderHandler,
        onNextPagerListener {
    /**
     * UleEventEntry also passes this value as clmId, so it is the text in front of "&msgid=" in
     * each listing request.
     */
    public static final String DES = "FamousItem";

    /**
     * The action argument is not kept. All three constructors only run initView, and data loads
     * later through UleEventEntry or getData.
     */
    public FamousItem(Context context, Action action) {
        super(context);
        initView();
    }

    public FamousItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FamousItem(Context context) {
        super(context);
        initView();

    }

    private Context context;
    private GridView gridView;
    /**
     * Replaced by a new Page in each getData(String, String). NextPage advances it, and the
     * failure callback steps it back.
     */
    private Page mPage;
    /**
     * Null until the first successful bind. getData(String, String) sets it back to null, so the
     * next result builds a fresh adapter instead of replacing data in the old one.
     */
    SpecialItemAdapter mAdapter;
    private List mListingIndexItems;
    private FamousItemAdapter famousItemAdapter;
    private String _clmId = "";
    /**
     * Sent unchanged as the page-type argument of every listing request.
     */
    private String PAGETYPE = "1";
    /**
     * Also marks a request in flight. It is non-null while a request is pending, and both
     * callbacks set it to null so getData(Page) can start the next one.
     */
    AsyncShoppingListingIndexGetService listingIndexGetService = null;
    private AsyncShoppingMutipleItemService mutipleitemservice = null;
    private String mlistIds = "";
    private String module_keys;

    /**
     * Stores the server total for the checks in NextPage. The first bind after a reset creates the
     * adapter, sets it on the grid and registers this view with mPage; later binds replace the
     * adapter's data with the new page.
     */
    final void binddata(ListingIndexViewModle s) {
        mPage.total = s.total;
        List _datas = changeDataInfo(s);
        if (mAdapter == null) {
            mAdapter = new SpecialItemAdapter(context, 0, _datas);
            gridView.setAdapter(mAdapter);
            // 跳转下一页
            mAdapter.setOnNextPageListener(this, mPage);
        } else {
            mAdapter.setData(_datas);
        }
    }

    /**
     * Maps each listing to a Product. The min price becomes the sale price, the max price becomes
     * the market price, the brand is left empty and the listing id goes through Integer.valueOf.
     */
    private List changeDataInfo(ListingIndexViewModle s) {
        List _datas = new ArrayList();
        for (ListingIndexViewModle.ListingIndexItem item : (List<ListingIndexViewModle.ListingIndexItem>) s.listingIndexInfos) {
            Product _info = new Product();
            _info.imgUrl = item.imgUrl;
            _info.brandName = "";
            _info.listName = item.listingName;
            _info.salePrice = item.minPrice;
            _info.marcketPrice = item.maxPrice;
            _info.listId = Integer.valueOf(item.listingId);
            _datas.add(_info);
        }
        return _datas;
    }

    /**
     * Joins the list ids with commas and cuts the trailing comma at the last element, so ids 3 and
     * 7 give "3,7". An empty list leaves mlistIds as "". Each element must be a
     * ListingNewIndexItem, or the cast fails.
     */
    private void constructListids(ArrayList list) {
        mlistIds = "";
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < list.size(); i++) {
            ListingNewIndexViewModle$ListingNewIndexItem item = (ListingNewIndexViewModle$ListingNewIndexItem) list.get(i);
            sb.append(item.listId).append(",");
            if (i == list.size() - 1) {
                mlistIds = sb.toString().substring(0, sb.length() - 1);
            }
        }
    }

    /**
     * Does nothing while a request is pending, so a call made then is dropped, not queued.
     */
    private void getData(Page mPage) {
        if (listingIndexGetService == null) {
            // The offset sent is start - 1 and the size is PageSize, read once when the service is
            // built. A page with start 11 and PageSize 10 asks for offset "10" and size "10".
            listingIndexGetService = new AsyncShoppingListingIndexGetService(
                    sdkcontext.config.SERVER_ULE, sdkcontext.appinfo,
                    sdkcontext.user, sdkcontext.device.deviceInfo, _clmId + "&msgid=",
                    sdkcontext.config.marketId,
                    sdkcontext.device.deviceInfo.deviceinfojson(), module_keys,
                    PAGETYPE, String.valueOf(mPage.start - 1),
                    String.valueOf(mPage.PageSize));
            listingIndexGetService
                    .setListingIndexGetServiceLinstener(new ShoppingListingIndexGetService.ListingIndexGetServiceLinstener() {

                        @Override
                        public void Start(httptaskresult result) {
                            sdkcontext.startLoading(getContext());

                        }

                        @Override
                        public void Success(httptaskresult result,
                                ListingIndexViewModle s) {
                            // Cleared first, so a new request can start as soon as this result
                            // arrives.
                            listingIndexGetService = null;
                            // A missing or empty listing list counts as no result. Nothing is
                            // bound, and the server message is shown only when a response object
                            // exists, even with return code 0.
                            if (s != null && s.returnCode == 0
                                    && s.listingIndexInfos != null
                                    && s.listingIndexInfos.size() > 0) {
                                binddata(s);
                                sdkcontext.endLoading();
                            } else {
                                sdkcontext.endLoading();
                                if (s != null) {
                                    Toast.makeText(getContext(), s.returnMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void Failure(httptaskresult result) {
                            sdkcontext.endLoading();
                            listingIndexGetService = null;
                            // Only later pages are rolled back. A failed first page leaves mPage
                            // and the grid as they are. On rollback, the adapter's data is
                            // replaced with an empty list.
                            if (mAdapter != null && mPage.PageIndex > 1) {
                                // The page was advanced for this request: step it back so it is asked again.
                                mPage.PageIndex--;
                                mPage.start -= mPage.PageSize;
                                mPage.end -= mPage.PageSize;
                                mAdapter.setData(new ArrayList<Product>());
                            }
                        }

                    });
            try {
                listingIndexGetService.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        context = getContext();
        inflate(context, R.layout.famous_item_com_norvavel_ule_android_lib, this);
        gridView = (GridView) findViewById(R.id.famous_item_gv_com_norvavel_ule_android_lib);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Opens the detail view only when this view sits in a WGTContainer. The tapped
                // item is read from mAdapter, which holds Product objects built by changeDataInfo,
                // and its listId is passed to PrdDetail.getdata as a string.
                WGTContainer _wm = (WGTContainer) FamousItem.this
                        .getParent();
                if (_wm != null) {
                    // 跳转产品详情.
                    PrdDetail prDetail = (PrdDetail) _wm.Add(PrdDetail.class);
                    if (prDetail != null && mAdapter != null) {
                        Product _info = (Product) mAdapter
                                .getItem(position);
                        prDetail.getdata(_info.listId + "");
                    }
                }
            }
        });
    }

    /**
     * The list given to this adapter must hold ListingIndexViewModle.ListingIndexItem entries,
     * because getView casts every element to that type.
     */
    class FamousItemAdapter extends BaseAdapter {
        private Context mContext;
        private List mListingIndexItems;

        public FamousItemAdapter(Context context, List listingIndexItems) {
            mContext = context;
            mListingIndexItems = listingIndexItems;
        }

        @Override
        public int getCount() {

            return mListingIndexItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListingIndexItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view that has no holder tag is treated as new and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.famous_item_info_com_norvavel_ule_android_lib, null);
                holder._ImageView = (ImageViewEx) convertView
                        .findViewById(R.id.famous_item_info_iv_com_norvavel_ule_android_lib);
                holder.title_TextView = (TextView) convertView
                        .findViewById(R.id.famous_item_info_tv_title_com_norvavel_ule_android_lib);
                holder.price_TextView = (TextView) convertView
                        .findViewById(R.id.famous_item_info_tv_price_com_norvavel_ule_android_lib);
                holder.markett_TextView = (TextView) convertView
                        .findViewById(R.id.famous_item_info_tv_market_com_norvavel_ule_android_lib);

                holder._delete = (ImageView) convertView
                        .findViewById(R.id.famous_item_delete_com_norvavel_ule_android_lib);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The image, title and both prices are read from the same element. The sale price
            // shows minPrice and the market price shows maxPrice, each with the RMB string in
            // front.
            holder._ImageView.SetRemoteImgUrl(
                    ((ListingIndexViewModle.ListingIndexItem) mListingIndexItems.get(position)).imgUrl,
                    imagataskbase.ImageType.O);

            holder.title_TextView
                    .setText(((ListingIndexViewModle.ListingIndexItem) mListingIndexItems
                            .get(position)).listingName);

            holder.price_TextView
                    .setText(getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib)
                            + StringHelper.priceformat
                                    .format(Double.valueOf(((ListingIndexViewModle.ListingIndexItem) mListingIndexItems
                                            .get(position)).minPrice)));

            // setFlags replaces the whole flag set of this paint with strike-through only, so any
            // other flags on it are cleared.
            holder.markett_TextView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            holder.markett_TextView
                    .setText(getContext().getString(R.string.RMB_character_com_norvavel_ule_android_lib)
                            + StringHelper.priceformat
                                    .format(Double.valueOf(((ListingIndexViewModle.ListingIndexItem) mListingIndexItems
                                            .get(position)).maxPrice)));

            // The shared cell layout has a delete icon, which this grid always hides.
            holder._delete.setVisibility(View.GONE);

            return convertView;
        }

        public class ViewHolder {

            public ImageViewEx _ImageView;
            public TextView title_TextView;
            public TextView price_TextView;
            public TextView markett_TextView;
            public ImageView _delete;
        }
    }

    /**
     * Only the title is set; the header type keeps whatever default a new HeaderData has.
     */
    @Override
    public IHeaderHandler.HeaderData HeaderData() {
        IHeaderHandler.HeaderData data = new IHeaderHandler.HeaderData();
        data.title = getResources().getString(
                R.string.special_title_com_norvavel_ule_android_lib);
        return data;
    }

    /**
     * There are two last-page checks. Before advancing, a start already past total stops at once.
     * After mPage.increase, a start still below total shows "PageIndex/PageCount" and fetches;
     * otherwise the last-page message shows. The increase applies to mPage while the checks read
     * page, so the second check sees the advanced values only when page is mPage.
     */
    @Override
    public void NextPage(Page page) {
        if (page.start > page.total) {
            Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT)
                    .show();
        } else {
            mPage.increase();
            if (page.start < page.total) {
                Toast.makeText(
                        getContext(),
                        new StringBuilder(String.valueOf(page.PageIndex))
                                .append("/").append(page.PageCount()).toString(),
                        Toast.LENGTH_SHORT).show();
                getData(page);
            } else {
                Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Event 3846 must be a UleEventByAction, or the cast fails. Its action's listid becomes the
     * module keys and DES becomes the clmId. Other events are ignored.
     */
    public void UleEventEntry(WGTContainer menu, UleEvent event) {
        switch (event.Event) {
        case 3846:
            UleEventByAction ac = (UleEventByAction) event;
            getData(ac.action.listid, DES);
            break;

        }

    }

    /**
     * Starts a fresh listing: a new Page and a null adapter mean the next success creates a new
     * adapter on the grid. If a request is still pending, getData(Page) drops this call, although
     * the fields set here have already been replaced.
     */
    public void getData(String module_keys, String clmId) {
        this._clmId = clmId;
        this.module_keys = module_keys;
        mPage = new Page();
        mAdapter = null;
        getData(mPage);
    }
}
