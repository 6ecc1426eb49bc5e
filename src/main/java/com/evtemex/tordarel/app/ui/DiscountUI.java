/*
 * Runs a discount home screen that lists discounts for one city, with a header row of category
 * shortcuts. On create it picks the city from the current address, or falls back to a fixed
 * default. It then registers a local receiver for image downloads and builds the header and
 * adapter. It then either loads discounts at once, when categories are already stored, or first
 * sends an industry request behind a loading dialog. showDiscounts fills the list with a shared
 * default picture and starts one download per image URL, recording the waiting items in
 * pendingImages. applyDownloadedImage later swaps the finished bitmap into every waiting item. The
 * city picker and search screens report back through onActivityResult.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.TextHelper;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.http.client.ServiceClient;
import com.evtemex.tordarel.app.http.client.ServiceRequest;
import com.evtemex.tordarel.app.model.AddressInfo;
import com.evtemex.tordarel.app.model.CategoryInfo;
import com.evtemex.tordarel.app.model.CityInfo;
import com.evtemex.tordarel.app.model.DiscountInfo2;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.ui.adapter.DiscountAdapter;
import com.evtemex.tordarel.app.ui.adapter.DiscountViewItem;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiscountUI extends BaseActivity {

    /**
     * The five categories are built once in the static block. Each has parent code "000", the same
     * as allCategory's own code, so all five hang directly under it; allCategory is the one sent
     * with search results.
     */
    static final CategoryInfo allCategory;
    static final CategoryInfo foodCategory;
    static final CategoryInfo talentCategory;
    static final CategoryInfo lifeCategory;
    static final CategoryInfo entertainmentCategory;
    /**
     * Set in initViews and replaced by updateCity; startListActivity still guards against null
     * before sending it.
     */
    private CityInfo city;
    private DiscountAdapter adapter;
    private BroadcastReceiver imageReceiver;
    // image URL -> list items waiting for that image
    private final HashMap pendingImages = new HashMap();
    /**
     * Every loadDiscounts call asks for the same first page of eight entries.
     */
    private final int pageIndex = 1;
    private final int pageSize = 8;
    private String keyword;

    static {
        allCategory = new CategoryInfo();
        allCategory.code = "000";
        allCategory.name = "全部";
        allCategory.parentCode = "000";
        foodCategory = new CategoryInfo();
        foodCategory.code = "001";
        foodCategory.name = "美食";
        foodCategory.parentCode = "000";
        talentCategory = new CategoryInfo();
        talentCategory.code = "003";
        talentCategory.name = "丽人";
        talentCategory.parentCode = "000";
        lifeCategory = new CategoryInfo();
        lifeCategory.code = "004";
        lifeCategory.name = "生活";
        lifeCategory.parentCode = "000";
        entertainmentCategory = new CategoryInfo();
        entertainmentCategory.code = "002";
        entertainmentCategory.name = "娱乐";
        entertainmentCategory.parentCode = "000";
    }

    /**
     * Fills in the message and reveals the no-result panel; hideNoResult hides the panel again.
     */
    private void showNoResult(String message)
    {
        TextHelper.setText(this, R.id.modules_commons_result_no_result_text, message);
        ViewHelper.show(this, R.id.modules_result_no_result);
    }

    /**
     * Each extra is added only when it has a value, so the list screen must treat every argument
     * as optional; for example, a search with empty keywords sends no ARG_KEYWORDS.
     */
    void startListActivity(String keywords, CategoryInfo category, DiscountOrderBy orderBy)
    {
        Intent intent = new Intent(context, DiscountListUI.class);
        if (city != null)
            intent.putExtra("ARG_CITYINFO", city);
        if (category != null)
            intent.putExtra("ARG_HYINFO", category);
        if (orderBy != null)
            intent.putExtra("ARG_ORDERBY", orderBy);
        if (!TextUtils.isEmpty(keywords))
            intent.putExtra("ARG_KEYWORDS", keywords);
        startActivity(intent);
    }

    /**
     * Handles a finished download of the image at imageUrl, saved at filePath. URLs this screen
     * never requested are ignored.
     */
    void applyDownloadedImage(String imageUrl, String filePath)
    {
        // Keys are added only in showDiscounts, so any other finished download leaves the list
        // untouched.
        if (pendingImages.containsKey(imageUrl))
        {
            List list = (List)pendingImages.get(imageUrl);
            // The file is decoded once and the one Bitmap is shared by every item waiting on this
            // URL; the loop has an empty body and does its assignment in the update clause.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ((DiscountViewItem)iterator.next()).image = bitmap);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the adapter contents with the given discounts. A list of two DiscountInfo2 objects
     * with image URLs yields two items showing the default picture and starts two downloads.
     */
    void showDiscounts(List list)
    {
        // Null and empty results clear the list and show the no-data text.
        if (list == null || list.isEmpty())
        {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            showNoResultById(R.string.discount_list_title_query_nodata);
            return;
        }
        adapter.getItems().clear();
        // One default bitmap is decoded per call and shared by all new items until their own
        // images arrive.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.discount_default1);
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            DiscountInfo2 info = (DiscountInfo2)iterator.next();
            AppLog.e(tag, (new StringBuilder()).append("IdNo = ").append(info.idNo).append("name = ").append(info.name).toString());
            DiscountViewItem item = new DiscountViewItem();
            item.image = bitmap;
            item.info = info;
            adapter.addItem(item);
            String imageUrl = info.imageUrl;
            // items without an image keep the default picture
            if (TextUtils.isEmpty(imageUrl))
                continue;
            // Each non-empty URL starts the download service with request code 1003. A URL that
            // appears twice starts the service twice, but both items join one waiting list.
            Intent intent = new Intent(context, com.evtemex.tordarel.app.services.ImageFileDownloadService.class);
            intent.setAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
            intent.putExtra("ARG_IMAGEURL", imageUrl);
            intent.putExtra("ARG_REQUESTCODE", 1003);
            // The waiting list lets one finished download update every item that uses that URL.
            if (pendingImages.containsKey(imageUrl))
                ((ArrayList)pendingImages.get(imageUrl)).add(item);
            else
            {
                ArrayList waiting = new ArrayList();
                waiting.add(item);
                pendingImages.put(imageUrl, waiting);
            }
            context.startService(intent);
        }

        // A single refresh after all items are added, instead of one per item.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the detail screen for the item at position, passing its idNo; a position at or past
     * the item count does nothing. For example, position 3 with 3 items is skipped.
     */
    final void openDiscountDetail(int position)
    {
        if (!adapter.getItems().isEmpty() && adapter.getItems().size() > position)
        {
            Intent intent = new Intent(context, DiscountDetailUI.class);
            intent.putExtra("ARG_IDNO", ((DiscountViewItem)adapter.getItems().get(position)).info.idNo);
            startActivity(intent);
        }
    }

    final void showNoResultById(int resId)
    {
        showNoResult(getString(resId));
    }

    private void initViews()
    {
        ViewHelper.show(this, R.id.modules_titlebar_button_left);
        TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.discount_title);
        // findSavedCity returns null when the address has no city code or no stored city matches
        // it, which triggers the fixed default below.
        city = findSavedCity();
        if (city == null)
        {
            city = new CityInfo();
            city.countryCode = "CN";
            city.cityCode = "110000";
            city.cityName = "\u5317\u4EAC";
            city.pinyin = "BEIJING";
        }
        TextHelper.setText(this, R.id.discount_title_cityname, city.cityName);
        // The adapter is created in initNavBar before loadIndustries can start any request, so
        // showDiscounts finds it in place.
        registerImageReceiver();
        initNavBar();
        loadIndustries();
    }

    private void initNavBar()
    {
        // The header layout is inflated with no parent and then attached to the list below as a
        // header view.
        View view = LayoutInflater.from(context).inflate(R.layout.discount_home_nav_bar, null);
        view.findViewById(R.id.discount_navbar_fujin).setOnClickListener(new NearbyClickListener(this));
        view.findViewById(R.id.discount_navbar_meishi).setOnClickListener(new FoodClickListener(this));
        view.findViewById(R.id.discount_navbar_liren).setOnClickListener(new TalentClickListener(this));
        view.findViewById(R.id.discount_navbar_shenghuo).setOnClickListener(new LifeClickListener(this));
        view.findViewById(R.id.discount_navbar_yule).setOnClickListener(new EntertainmentClickListener(this));
        view.findViewById(R.id.discount_home_myorder_button).setOnClickListener(new MyOrderClickListener(this));
        adapter = new DiscountAdapter(context);
        ListView listview = (ListView)ViewHelper.findView(this, R.id.discount_listview, ListView.class);
        // The false argument makes the header unselectable, so taps on it are not treated as list
        // item clicks.
        listview.addHeaderView(view, null, false);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new DiscountItemClickListener(this, listview));
    }

    /**
     * Stored categories under DiscountListUI.defaultCategory skip the network and load discounts
     * directly. An empty result instead sends an industry request, and the loading dialog is given
     * the client.
     */
    private void loadIndustries()
    {
        AppLog.e(tag, "\u52A0\u8F7D\u884C\u4E1A\u4FE1\u606F.");
        ArrayList categories = new ArrayList();
        AppRepository.loadCategories(DiscountListUI.defaultCategory, categories, context);
        if (!categories.isEmpty())
        {
            AppLog.e(tag, "\u884C\u4E1A\u4FE1\u606F\u5DF2\u7ECF\u5B58\u5728.");
            loadDiscounts();
        } else
        {
            ServiceRequest request = RequestFactory.createIndustryRequest(context);
            ServiceClient client = new ServiceClient(context, "https://app.example/ms/services");
            client.execute(request, new CityLoadCallback(this));
            showLoadingDialog(R.string.modules_commons_tip_loading, tag, new LoadingCallback(this, client));
        }
    }

    final void loadDiscounts()
    {
        AddressInfo address = getCurrentAddress();
        // Only the keyword, city and address vary between calls; the type, distance, "00" value,
        // order and paging are fixed.
        ServiceRequest request = RequestFactory.createDiscountRequest(DiscountType.Type_1.code, DistanceRange.DIST_10.code, "00", keyword, city, address, DiscountOrderBy.ORDERBY_20.code, pageIndex, pageSize);
        ServiceClient client = new ServiceClient(context, "https://app.example/ms/services");
        client.execute(request, new DiscountResponseHandler(this));
        // The progress bar is shown once the request has been started.
        ViewHelper.show(this, R.id.progressbar);
    }

    final void hideNoResult()
    {
        ViewHelper.hide(this, R.id.modules_result_no_result);
    }

    /**
     * Compares the current address's city code with each stored city and returns the first match.
     * It returns null if the address is missing, the code is empty, or nothing matches.
     */
    private CityInfo findSavedCity()
    {
        AddressInfo address = getCurrentAddress();
        String cityCode = null;
        if (address != null)
            cityCode = address.cityCode;
        if (!TextUtils.isEmpty(cityCode))
        {
            ArrayList cities = new ArrayList();
            AppRepository.loadCities(cities, context);
            for (int j = 0; j < cities.size(); j++)
            {
                CityInfo saved = (CityInfo)cities.get(j);
                if (TextUtils.equals(cityCode, saved.cityCode))
                    return saved;
            }

        }
        return null;
    }

    private void unregisterImageReceiver()
    {
        // The null check covers a receiver that was never registered.
        if (imageReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(imageReceiver);
    }

    private void registerImageReceiver()
    {
        // The receiver is registered through LocalBroadcastManager, so only in-app broadcasts of
        // the batch image callback action reach it; onDestroy removes it.
        imageReceiver = new ImageDownloadReceiver2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
        filter.addCategory("android.intent.category.DEFAULT");
        LocalBroadcastManager.getInstance(context).registerReceiver(imageReceiver, filter);
    }

    public void updateCity(CityInfo chosenCity)
    {
        // A null city is ignored. Otherwise the city, the title text and the list are all
        // refreshed for it.
        if (chosenCity != null)
        {
            AppLog.e(tag, (new StringBuilder()).append("update city: cityCode = ").append(chosenCity.cityCode).append(", cityName = ").append(chosenCity.cityName).toString());
            city = chosenCity;
            TextHelper.setText(this, R.id.discount_title_cityname, city.cityName);
            loadDiscounts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // 1001 comes from the city picker started in onClickLocation, and 1002 from the search
        // screen started in onClickSearchBtn.
        switch(requestCode)
        {
        default:
            break;

        case 1001:
            // Cancelled results change nothing.
            if (RESULT_OK == resultCode)
                updateCity((CityInfo)intent.getSerializableExtra("ARG_TOPCITYINFO"));
            break;

        // A confirmed search opens the list screen for its keywords, with the all category and
        // default order, using the same slide animation as the search screen.
        case 1002:
            if (RESULT_OK == resultCode)
            {
                startListActivity(intent.getStringExtra("keywords"), allCategory, DiscountOrderBy.ORDERBY_DEFAULT);
                overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
            }
            break;
        }
    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View view)
    {
        finish();
    }

    @OnClick(2131427691)
    public void onClickLocation(View view)
    {
        // The chosen city comes back in onActivityResult under request code 1001.
        startActivityForResult(new Intent(this, CitiesUI.class), 1001);
    }

    @OnClick(2131427693)
    public void onClickSearchBtn(View view)
    {
        // The search result comes back under request code 1002.
        startActivityForResult(new Intent(this, DiscountSearchUI.class), 1002);
        overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The layout must be set first, since initViews looks up views in it.
        setContentView(R.layout.discount_home_ui);
        ViewInjector.inject(this);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is removed before the activity is torn down, so later download broadcasts
        // no longer reach this screen.
        unregisterImageReceiver();
        super.onDestroy();
    }
}
