/*
 * Shows a paged list of discounts filtered by category, distance, sort order and search keywords,
 * and opens a discount's detail when a row is tapped. Each filter change or new search goes
 * through reloadFirstPage, which clears the rows and the image map and calls loadDiscounts to send
 * one request for page 1. bindDiscounts appends a page of results and starts an image download for
 * each item that has an image URL. A local broadcast receiver listens for the download callback
 * action, and setItemImage applies a downloaded file to every item waiting on that URL. onCreate
 * must set the layout and create the adapter before the first load, and onDestroy unregisters the
 * receiver.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextSetter;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.AddressInfo;
import com.evtemex.tordarel.app.model.CategoryInfo;
import com.evtemex.tordarel.app.model.CityInfo;
import com.evtemex.tordarel.app.model.DiscountInfo2;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.services.ImageFileDownloadService;
import com.evtemex.tordarel.app.ui.adapter.DiscountAdapter2;
import com.evtemex.tordarel.app.ui.adapter.DiscountItem;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 促销列表
 */
public class DiscountListUI extends BaseActivity {
    /**
     * Sentinel "all categories" entry built in the static block; loadDiscounts sends code "00"
     * instead of its code, and the category popup always lists it first.
     */
    public static final CategoryInfo defaultCategory;

    //当前页号
    private int pageIndex = 0;

    //总商家数
    int totalCount = 0;

    //每页商家数
    private int pageSize = 25;

    //排序方式
    DiscountOrderBy orderBy = DiscountOrderBy.ORDERBY_DEFAULT;

    //距离
    DistanceRange distanceFilter = DistanceRange.DIST_DEFAULT;


    //行业
    CategoryInfo category = defaultCategory;

    /**
     * Read from the ARG_CITYINFO extra and passed unchanged into every list request; it is null
     * when the extra is absent.
     */
    private CityInfo cityInfo;

    //图片地址对应的列表项
    private final HashMap itemsByImageUrl = new HashMap();

    /**
     * Created and registered in registerResultReceiver for the batch image download callback
     * action, and unregistered in onDestroy.
     */
    private BroadcastReceiver resultReceiver;

    /**
     * Holds the DiscountItem rows on screen: bindDiscounts appends to it and reloadFirstPage
     * clears it. It is created in initListView, so it is null until onCreate has run.
     */
    DiscountAdapter2 listAdapter;

    //查询关键词
    private String keywords;



    /**
     * Appends one page of results. On null or empty input the list is left as is and totalCount is
     * not updated, and the no-data message appears only when totalCount is 0 too. Otherwise
     * totalCount is stored for the end check in loadNextPage: with totalCount 60 and pageSize 25,
     * pages of 25, 25 and 10 rows bring the count to 60 and paging stops.
     */
    void bindDiscounts(int totalCount, List discounts) {
        if(discounts == null || discounts.isEmpty()) {
            if(totalCount == 0) {
                showNoResultMessage(R.string.discount_list_title_query_nodata);
            }
            return;
        }

        this.totalCount = totalCount;

        // One placeholder bitmap is decoded per page and shared by every new item until that
        // item's own image arrives.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.discount_default1);

        for(Object o : discounts) {
            DiscountInfo2 info = (DiscountInfo2)o;
            AppLog.e(tag, "IdNo = " + info.idNo + "name = " + info.name);
            DiscountItem item = new DiscountItem();
            item.image = bitmap;
            item.info = info;

            // The item is added before the URL check, so rows without an image keep the
            // placeholder.
            listAdapter.getItems().add(item);

            final String url = info.imageUrl;
            if(TextUtils.isEmpty(url)) {
                continue;
            }


            // The download service is started once for each item that has an image, even when
            // another item already waits on the same URL; the URL and the code 1004 travel as
            // extras.
            Intent intent = new Intent(context, ImageFileDownloadService.class);
            intent.setAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
            intent.putExtra("ARG_IMAGEURL", url);
            intent.putExtra("ARG_REQUESTCODE", 1004);


            // Items that share an image URL are grouped in one list, so a single finished download
            // updates all of them in setItemImage.
            if(itemsByImageUrl.containsKey(url)) {
                ((ArrayList)itemsByImageUrl.get(url)).add(item);
            } else {
                ArrayList temp = new ArrayList();
                temp.add(item);
                itemsByImageUrl.put(url, temp);
            }

            context.startService(intent);

        }

        // The adapter is refreshed once, after the whole page has been appended.
        listAdapter.notifyDataSetChanged();
    }

    //显示弹出框选择行业
    private void showCategoryPopup(View parent, PopupWindow popup) {

        // Fills the top-level category list inside the popup view from categories stored locally
        // through AppRepository. If none are stored, loadDefaultCategories sends a network
        // request, and this popup still shows only the default entry.
        ArrayList categories = new ArrayList();
        AppRepository.loadCategories(defaultCategory, categories, context);
        if(categories.isEmpty()) {
            loadDefaultCategories();
        }

        // The "all" entry is inserted at index 0 of categories before the rows are built, so row
        // positions match data.
        categories.add(0, defaultCategory);

        ListView listView = ViewHelper.findChildView(parent, R.id.discount_list_filter_categories_category_listview, ListView.class);

        ArrayList data = new ArrayList();
        for(int i = 0; i < categories.size(); i++) {
            CategoryInfo ci = (CategoryInfo)categories.get(i);
            AppLog.e(tag, "IndC = "+ci.code+", IndN = "+ci.name+", IndPC = "+ci.parentCode);

            // Each row map carries the label under "text" for SimpleAdapter and the CategoryInfo
            // under "hyInfo" for the click listener.
            HashMap item = new HashMap();
            item.put("text", ci.name);
            item.put("hyInfo", ci);
            data.add(item);
        }

        String[] from = new String[]{"text"};
        int[] to = {R.id.discount_list_filter_categories_item_text};
        listView.setAdapter(new SimpleAdapter(context, data, R.layout.discount_list_filter_categories_item, from, to));


        // The click listener gets the same row maps the adapter shows, plus the popup and its
        // view.
        listView.setOnItemClickListener(new PressListTask(this, data, popup, parent));
    }//end showCategoryPopup

    /**
     * Fills the second list in the same popup with the children of parentInfo, using the same
     * "text"/"hyInfo" row format. Unlike the top level, no default entry is added, so an empty
     * result leaves the list empty.
     */
    void showSubCategoryPopup(CategoryInfo parentInfo, View view, PopupWindow popup) {

        ArrayList subCategories = new ArrayList();
        AppRepository.loadCategories(parentInfo, subCategories, context);

        ListView listView = ViewHelper.findChildView(view, R.id.discount_list_filter_categories_subcategory_listview, ListView.class);

        ArrayList data = new ArrayList();
        for(int i = 0; i < subCategories.size(); i++) {
            CategoryInfo ci = (CategoryInfo)subCategories.get(i);
            AppLog.e(tag, "IndC = "+ci.code+", IndN = "+ci.name+", IndPC = "+ci.parentCode);

            HashMap item = new HashMap();
            item.put("text", ci.name);
            item.put("hyInfo", ci);
            data.add(item);
        }

        String[] from = new String[]{"text"};
        int[] to = {R.id.discount_list_filter_categories_item_text};
        listView.setAdapter(new SimpleAdapter(context, data, R.layout.discount_list_filter_categories_item, from, to));


        listView.setOnItemClickListener(new SearchTask(this, data, popup));
    }//end showSubCategoryPopup

    /**
     * Dismisses the popup, shows the chosen name on the category tab, and clears any search
     * keywords before reloading page 1. The parameter shadows the category field and the field is
     * not assigned here, so the caller must set it for the reload to use the new category.
     */
    void selectCategory(CategoryInfo category, PopupWindow popup) {

        popup.dismiss();

        View tab = findViewById(R.id.discount_list_filter_categories_tab);
        TextView textView = (TextView)tab.findViewById(R.id.discount_list_filter_categories_tab_text);
        textView.setText(category.name);

        keywords = null;
        reloadFirstPage();
    }

    /**
     * Shows the label of the distanceFilter field, not of the argument, so callers must assign the
     * field first; then page 1 is reloaded.
     */
    void updateDistanceTab(DistanceRange dist) {
        View tab = findViewById(R.id.discount_list_filter_distance_tab);
        TextView textView = (TextView)tab.findViewById(R.id.discount_list_filter_distance_tab_text);
        textView.setText(distanceFilter.label);

        reloadFirstPage();
    }

    /**
     * Shows the label of the orderBy field, not of the argument, so callers must assign the field
     * first; then page 1 is reloaded.
     */
    void updateOrderByTab(DiscountOrderBy orderBy) {
        View tab = findViewById(R.id.discount_list_filter_orderby_tab);
        TextView textView = (TextView)tab.findViewById(R.id.discount_list_filter_orderby_tab_text);
        textView.setText(this.orderBy.label);

        reloadFirstPage();
    }


    /**
     * Puts the message into the shared no-result view and makes that view visible; hideNoResult
     * hides it again.
     */
    void showNoResult(String message) {
        TextSetter.setText(this, R.id.modules_commons_result_no_result_text, message);
        ViewHelper.show(this, R.id.modules_result_no_result);
    }

    /**
     * Applies a downloaded file to every item waiting on url. URLs no longer in the map, for
     * instance after reloadFirstPage cleared it, are ignored. A file that BitmapFactory cannot
     * decode yields null, and that null is set on the items.
     */
    void setItemImage(String url, String filename) {
        if(itemsByImageUrl.containsKey(url)) {

            ArrayList data = (ArrayList)itemsByImageUrl.get(url);
            Bitmap bm = BitmapFactory.decodeFile(filename);
            for(Object o : data) {
                DiscountItem item = (DiscountItem)o;
                item.image = bm;
            }

            listAdapter.notifyDataSetChanged();
        }
    }

    final void showNoResultMessage(int resId) {
        String message = getString(resId);
        showNoResult(message);
    }

    /**
     * The click position is used directly as an index into the adapter's items, and that item's
     * idNo is passed to DiscountDetailUI as ARG_IDNO.
     */
    final void openDiscountDetail(int position) {
        int itemPosition = position;

        Intent i = new Intent(context, DiscountDetailUI.class);
        i.putExtra("ARG_IDNO", ((DiscountItem)listAdapter.getItems().get(itemPosition)).info.idNo);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set and the views injected before initData, which looks up views and
        // sets up the list.
        setContentView(R.layout.discount_list_ui);
        ViewInjector.inject(this);

        initData();
    }

    private void initData() {
        TextSetter.setTextResource(this, R.id.modules_titlebar_title, R.string.discount_list_title);
        ViewHelper.show(this, R.id.modules_titlebar_button_left);


        // Missing extras fall back to defaults: no category gives defaultCategory and no sort
        // order gives ORDERBY_DEFAULT. distanceFilter is not read from the intent and stays
        // DIST_DEFAULT.
        Intent i = getIntent();
        cityInfo = (CityInfo)i.getSerializableExtra("ARG_CITYINFO");
        keywords = i.getStringExtra("ARG_KEYWORDS");
        category = (CategoryInfo)i.getSerializableExtra("ARG_HYINFO");
        if(category == null) {
            category = defaultCategory;
        }

        AppLog.e(tag, "hy name = " + category.name);

        orderBy = (DiscountOrderBy)i.getSerializableExtra("ARG_ORDERBY");
        if(orderBy == null) {
            orderBy = DiscountOrderBy.ORDERBY_DEFAULT;
        }

        // The receiver is registered before the first load, so it is already listening when that
        // page's downloads report back.
        registerResultReceiver();

        updateTabTexts();


        // The list and its adapter must exist before reloadFirstPage, which clears and refreshes
        // listAdapter.
        initListView();

        reloadFirstPage();
    }



    /**
     * Writes the current filter values into the three tab labels; it relies on category and
     * orderBy having already been defaulted, as initData does.
     */
    private void updateTabTexts() {
        TextSetter.setText(this, R.id.discount_list_filter_distance_tab_text, distanceFilter.label);
        TextSetter.setText(this, R.id.discount_list_filter_orderby_tab_text, orderBy.label);
        TextSetter.setText(this, R.id.discount_list_filter_categories_tab_text, category.name);
    }

    /**
     * Restarts paging with pageIndex set to 1, so pages are numbered from 1. Clearing the image
     * map means images for the previous results are ignored by setItemImage when they arrive.
     */
    private void reloadFirstPage() {
        AppLog.e(tag, "-------------- loadFirtPage -----------");
        pageIndex = 0;
        pageIndex++;

        listAdapter.getItems().clear();
        listAdapter.notifyDataSetChanged();
        itemsByImageUrl.clear();
        loadDiscounts();
    }

    final void loadNextPage() {
        AppLog.e(tag, "-------------- loadNextPage -----------");

        // Stops once every item has been loaded. While totalCount is still 0 the check is skipped
        // and another page is requested.
        if(totalCount > 0 && totalCount == listAdapter.getItems().size()) {
            return;
        }

        pageIndex++;
        loadDiscounts();
    }

    private void loadDiscounts() {
        AppLog.e(tag, "------------- loadBusinessInfo -----------------");

        // The default category is recognised by its code and sent as "00"; any other category
        // sends its own code.
        String indCode = "";
        if(TextUtils.equals(defaultCategory.code, category.code)) {
            indCode = "00"; //全部行业时使用00
        } else {
            indCode = category.code;
        }

        // qType comes from two conditions: no keywords with the default distance gives Type_1, no
        // keywords with a distance gives Type_2, keywords with the default distance gives Type_3,
        // and keywords with a distance gives Type_4.
        String qType = DiscountType.Type_1.code;
        if(TextUtils.isEmpty(keywords)) {
            if(distanceFilter == null || TextUtils.equals(DistanceRange.DIST_DEFAULT.code,distanceFilter.code)) {
                qType = DiscountType.Type_1.code;
            } else {
                qType = DiscountType.Type_2.code;
            }

        } else {
            if(distanceFilter == null || TextUtils.equals(DistanceRange.DIST_DEFAULT.code,distanceFilter.code)) {
                qType = DiscountType.Type_3.code;
            } else {
                qType = DiscountType.Type_4.code;
            }
        }

        AppLog.e(tag, "IndCode = "+indCode+", qType = "+ qType);


        // Each request carries the current filters, the city, the user's location, the page number
        // and the page size of 25.
        AddressInfo userLocation = getCurrentAddress();

        ServiceRequest request = RequestFactory.createDiscountListRequest(qType, distanceFilter.code, indCode, keywords, cityInfo, userLocation, orderBy.code, pageIndex, pageSize);

        // A new ServiceClient is created for each request and is also handed to the loading
        // dialog's listener.
        ServiceClient client = new ServiceClient(context, "https://mobile-services.example/ms/services");
        client.send(request, new DiscountListResponseCallback(this));

        // The loading dialog is shown after send has been called.
        showLoadingDialog(R.string.modules_commons_tip_loading, tag, new DiscountListLoadingListener(this, client));

    }


    //初始化列表
    private void initListView() {
        // Item clicks and scrolling are handled by separate listener classes that receive this
        // activity.
        listAdapter = new DiscountAdapter2(context);

        ListView listView = (ListView)findViewById(R.id.discount_list_listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new DiscountListItemClickListener(this));
        listView.setOnScrollListener(new DiscountListScrollListener(this));
    }

    final void hideNoResult() {
        ViewHelper.hide(this, R.id.modules_result_no_result);
    }


    //加载默认行业
    private void loadDefaultCategories() {
        // Requests the category list from the service; the response is delivered to
        // CategoryItemClickListener.
        ServiceRequest request = RequestFactory.createCategoryRequest(context);
        String url = "https://mobile-services.example/ms/services";
        ServiceClient client = new ServiceClient(context, url);
        client.send(request, new CategoryItemClickListener(this));
    }

    private void unregisterResultReceiver() {
        // Does nothing if no receiver was ever created.
        if(resultReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        }
    }

    private void registerResultReceiver() {
        // Uses the in-process LocalBroadcastManager and the batch image download callback action.
        resultReceiver = new ScanSearchTask(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1002 matches onClickSearchBtn. On RESULT_OK the returned "keywords" extra
        // replaces the current keywords and page 1 is reloaded, keeping the chosen category. Any
        // other result leaves the list as it is.
        switch(requestCode) {
            case 1002:
                if(RESULT_OK == resultCode) {
                    String keywords = data.getStringExtra("keywords");
                    this.keywords = keywords;
                    reloadFirstPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no download broadcast reaches
        // the activity once it is gone.
        unregisterResultReceiver();

        super.onDestroy();
    }

    static {
        // "000" is used for both code and parentCode; loadDiscounts recognises the default entry
        // by comparing code.
        defaultCategory = new CategoryInfo();
        defaultCategory.code = "000";
        defaultCategory.parentCode = "000";
        defaultCategory.name = "全部";
    }



    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        this.finish();
    }

    @OnClick(R.id.discount_list_filter_categories_tab)
    public void onClickFilterCategoriesTab(View view) {
        PopupWindow popup = new PopupWindow();
        // The empty BitmapDrawable background, together with focusable and outside-touchable, lets
        // a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater lif = LayoutInflater.from(context);
        View popupView = lif.inflate(R.layout.discount_list_filter_categories_view, null);

        // The list is filled before the view is set as content, because showCategoryPopup only
        // needs the inflated view.
        showCategoryPopup(popupView, popup);

        popup.setContentView(popupView);

        View parent = findViewById(R.id.discount_list_filter_categories_tab);


        // The tab's selected arrow is shown while the popup is open.
        ViewHelper.show(this, R.id.discount_list_filter_categories_tab_selectedarrow);


        popup.showAsDropDown(parent);

        popup.setOnDismissListener(new GridItemClickListener(this));
    }

    @OnClick(R.id.discount_list_filter_distance_tab)
    public void onClickFilterDistanceTab(View view) {
        PopupWindow popup = new PopupWindow();
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater lif = LayoutInflater.from(context);
        View popupView = lif.inflate(R.layout.discount_list_filter_dist_view, null);

        popup.setContentView(popupView);

        View parent = findViewById(R.id.discount_list_filter_distance_tab);
        ViewHelper.show(this, R.id.discount_list_filter_distance_tab_selectedarrow);


        popup.showAsDropDown(parent);

        ListView listView = (ListView)popupView.findViewById(R.id.discount_list_filter_dist_listview);
        ArrayList data = new ArrayList();
        // One row per DistanceRange constant, in declaration order, with the constant stored under
        // "dist" so the click listener can map a position back to it.
        for(DistanceRange distanceRange : DistanceRange.values()) {
            HashMap item = new HashMap();
            item.put("text", distanceRange.label);
            item.put("dist", distanceRange);
            data.add(item);
        }

        String[] from = new String[]{"text"};
        int[] to = {R.id.discount_list_filter_dist_item_text};
        SimpleAdapter listAdapter = new SimpleAdapter(context, data, R.layout.discount_list_filter_dist_item, from,to);
        listView.setAdapter(listAdapter);

        // The click listener gets the popup and the same row maps the adapter shows.
        listView.setOnItemClickListener(new DistanceItemClickListener(this, popup, data));

        popup.setOnDismissListener(new DistanceDismissListener(this));
    }

    @OnClick(R.id.discount_list_filter_orderby_tab)
    public void onClickFilterOrderByTab(View view) {
        PopupWindow popup = new PopupWindow();
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight((ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater lif = LayoutInflater.from(context);
        View popupView = lif.inflate(R.layout.discount_list_filter_orderby_view, null);
        popup.setContentView(popupView);

        View parent = findViewById(R.id.discount_list_filter_orderby_tab);
        ViewHelper.show(this, R.id.discount_list_filter_orderby_tab_selectedarrow);


        popup.showAsDropDown(parent);

        ListView listView = (ListView)popupView.findViewById(R.id.discount_list_filter_orderby_listview);

        ArrayList data = new ArrayList();
        // One row per DiscountOrderBy constant, stored under "orderBy". The loop variable shadows
        // the orderBy field, and the field is not changed here.
        for(DiscountOrderBy orderBy : DiscountOrderBy.values()) {
            HashMap map = new HashMap();
            map.put("text", orderBy.label);
            map.put("orderBy", orderBy);

            data.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = {R.id.discount_list_filter_orderby_item_text};
        SimpleAdapter listAdapter = new SimpleAdapter(context, data, R.layout.discount_list_filter_orderby_item, from, to);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new OrderByItemClickListener(this, popup, data));

        popup.setOnDismissListener(new OrderByDismissListener(this));
    }


    @OnClick(R.id.discount_list_filter_bar_search_button)
    public void onClickSearchBtn(View view) {
        // Opened with request code 1002, which onActivityResult handles; DiscountSearchUI uses the
        // same transition pair when it closes.
        Intent i = new Intent(this, DiscountSearchUI.class);
        startActivityForResult(i, 1002);
        overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
    }


}
