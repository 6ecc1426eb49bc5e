/*
 * Shows one list of areas picked by the intent's "type" extra: countries, provinces, cities,
 * counties or hkmctw, with cities and counties filtered by the provinceCode and cityCode extras.
 * Each loader reads AppRepository first and, only if that yields nothing and a network is
 * available, sends a ServiceClient request with its own callback and a cancelable loading dialog;
 * the hkmctw list comes only from the repository. showList binds rows to an AreaListAdapter with
 * item-click and scroll listeners. A touch-driven A to Z bar and the scroll listener call
 * scrollToLetter and showLetterOverlay, which jump the list to the first matching pinyin and flash
 * the letter for 800 ms.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.TextHelper;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.api.RequestFactory;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.model.AreaItem;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.ui.adapter.AreaListAdapter;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.List;

// 选择国家, 港澳台, 省, 市或县中的一项.
public class QPccSingleUI extends BaseActivity {
    /**
     * Labels for the index bar built in initLetterBar, one equally weighted TextView each.
     */
    final String[] letters = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"
    };
    WindowManager windowManager;
    TextView letterOverlay;
    AreaListAdapter adapter;
    private ListView listView;
    /**
     * Set in onResume and cleared in onPause; showLetterOverlay does nothing while it is false.
     */
    boolean resumed;
    private boolean letterVisible;
    private Handler handler = new Handler();
    /**
     * Starts at 0 so the first letter shown always counts as a change.
     */
    private char lastLetter = 0;
    /**
     * Reposted after every overlay update, so the overlay hides 800 ms after the latest one.
     */
    private QPccSingleHideLetterTask hideOverlayTask = new QPccSingleHideLetterTask(this);
    /**
     * Read from the "type" extra; it picks both the title and the loader, and an unknown value
     * picks neither.
     */
    private String areaType;

    // 供外部回调类访问私有方法.
    static void showNoResultById(QPccSingleUI ui, int resId) {
        ui.showNoResultById(resId);
    }

    static void showNoResult(QPccSingleUI ui, String prompt) {
        ui.showNoResult(prompt);
    }

    /**
     * Hides the list and shows the no-result panel with the given text; the static wrappers above
     * give the callback classes access.
     */
    private void showNoResult(String prompt) {
        ViewHelper.hide(this, R.id.modules_cpcc_list);
        TextHelper.setText(this, R.id.modules_commons_result_no_result_text, prompt);
        ViewHelper.show(this, R.id.modules_result_no_result);
    }

    private void showNoResultById(int resId) {
        showNoResult(getString(resId));
    }

    /**
     * One callback per kind of request, created once and reused for every request of that kind.
     */
    private ResponseCallback countryCallback = new QPccSingleCountryCallback(this);

    private ResponseCallback provinceCallback = new QPccSingleProvinceCallback(this);

    private ResponseCallback cityCallback = new QPccSingleCityCallback(this);

    private ResponseCallback countyCallback = new QPccSingleCountyCallback(this);

    /**
     * Both codes come from the intent; provinceCode is the parent for loadCities and cityCode for
     * loadCounties.
     */
    String provinceCode;

    String cityCode;

    static void showLetterOverlay(QPccSingleUI ui, String letterSeq) {
        ui.showLetterOverlay(letterSeq);
    }

    private void showLetterOverlay(String letterSeq) {
        if (!resumed)
            return;

        // Throws on an empty letterSeq, so callers must pass at least one character.
        char first = letterSeq.charAt(0);

        // Only a hidden overlay with a new letter is made visible; repeating the previous letter
        // after a timeout just changes the text of an invisible view.
        if (!letterVisible && first != lastLetter) {
            letterVisible = true;
            letterOverlay.setVisibility(View.VISIBLE);
        }

        letterOverlay.setText(Character.valueOf(first).toString());

        // Removing before posting restarts the 800 ms delay instead of stacking several hides.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 800);

        lastLetter = first;
    }

    final void scrollToLetter(String letterSeq) {
        // Unlike a plain loop, these guards return early, so with no adapter or no rows the
        // overlay is not shown either.
        if (adapter == null) {
            Log.w(tag, "mListAdapter is null .");
            return;
        }

        List<AreaItem> data = adapter.getItems();
        if (data == null || data.isEmpty()) {
            Log.w(tag, "mListAdapter's data is null or empty .");
            return;
        }

        // Selects the first row whose pinyin starts with letterSeq; with no match the list does
        // not move, yet the overlay below still shows the letter.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (((AreaItem) adapter.getItems().get(i)).pinyin.startsWith(letterSeq)) {
                listView.setSelection(i);
                break;
            }
        }

        showLetterOverlay(letterSeq);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        areaType = intent.getStringExtra("type");
        provinceCode = intent.getStringExtra("provinceCode");
        cityCode = intent.getStringExtra("cityCode");
        // The title is set before loading, since a local hit may fill the list immediately.
        initTitle();

        // listView must be found before any loader runs, because showList uses it.
        listView = (ListView) findViewById(R.id.modules_cpcc_list);

        if ("countries".equals(areaType)) {
            loadCountries();
        } else if ("provinces".equals(areaType)) {
            loadProvinces();
        } else if ("cities".equals(areaType)) {
            loadCities();
        } else if ("counties".equals(areaType)) {
            loadCounties();
        } else if ("hkmctw".equals(areaType)) {
            loadHkMcTw();
        }
    }

    private void initTitle() {
        if ("countries".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_country_query_title);
        } else if ("provinces".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_province_query_title);
        } else if ("cities".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_city_query_title);
        } else if ("counties".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_county_query_title);
        } else if ("hkmctw".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_hkmctw_query_title);
        }

        ViewHelper.show(this, R.id.modules_titlebar_button_left);
    }

    private void loadCountries() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // The repository fills the list in place; anything found means no request is made.
        AppRepository.loadCountries(list, appContext);
        if (!list.isEmpty()) {
            showList(list);
            return;
        }

        // No local data and no network leave only a toast; nothing else on screen changes.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        // The reply goes to countryCallback asynchronously; the dialog below waits for it.
        ServiceRequest request = RequestFactory.createAreaRequest("0", "0", this);
        ServiceClient client = new ServiceClient(appContext, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, countryCallback);
        // The loading dialog's cancel listener is given this client.
        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccSingleCountryCancelListener(this, client));
    }

    private void loadProvinces() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        AppRepository.loadProvinces(list, appContext);
        if (!list.isEmpty()) {
            showList(list);
            // Logged only when the provinces came from the repository.
            AppLog.e(tag, "本地存在省信息.");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        // Same fallback as loadCountries, with provinceCallback handling the reply.
        ServiceRequest request = RequestFactory.createAreaRequest("1", "999999", this);
        ServiceClient client = new ServiceClient(appContext, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, provinceCallback);

        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccSingleProvinceCancelListener(this, client));
    }

    private void loadCities() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // provinceCode comes from the intent; it selects which cities the repository returns.
        AppRepository.loadCities(provinceCode, list, appContext);

        if (!list.isEmpty()) {
            showList(list);
            AppLog.e(tag, "本地存在市信息.");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        // The same provinceCode goes to the request when nothing is found locally.
        ServiceRequest request = RequestFactory.createAreaRequest("2", provinceCode, this);
        ServiceClient client = new ServiceClient(appContext, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, cityCallback);

        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccSingleCityCancelListener(this, client));
    }

    private void loadCounties() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // Reads the counties under the intent's cityCode.
        AppRepository.loadCounties(cityCode, list, appContext);
        if (!list.isEmpty()) {
            showList(list);
            AppLog.e(tag, "本地存在区县信息.");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        // Request for the counties of cityCode, answered through countyCallback.
        ServiceRequest request = RequestFactory.createAreaRequest("3", cityCode, this);
        ServiceClient client = new ServiceClient(appContext, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, countyCallback);

        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccSingleCountyCancelListener(this, client));
    }

    private void loadHkMcTw() {
        // No network fallback here: a null or empty repository list goes straight to the no-result
        // panel through showList.
        showList(AppRepository.getHkMcTwList());
    }

    final void hideLetterOverlay() {
        if (letterVisible) {
            letterVisible = false;
            letterOverlay.setVisibility(View.INVISIBLE);
        }
    }

    private void initLetterBar() {
        // Inflated without a parent and hidden; the posted setup task runs on a later turn of the
        // main thread, and onDestroy removes the overlay through windowManager.
        letterOverlay = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cpcc_list_position, null);
        letterOverlay.setVisibility(View.INVISIBLE);

        handler.post(new QPccSingleOverlaySetupTask(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // A 40-pixel column pinned to the right edge of modules_cpcc_content, as tall as its
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layout.setLayoutParams(params);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 on one shared params object gives each of the 26 letters an equal slice of the
        // height.
        viewParams.weight = 1;

        for (int i = 0; i < letters.length; i++) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(viewParams);
            textView.setTextSize(10);
            textView.setText(letters[i]);

            layout.addView(textView);
        }

        // A single listener handles touches on the whole column.
        layout.setOnTouchListener(new QPccSingleLetterTouchListener(this));

        ((RelativeLayout) findViewById(R.id.modules_cpcc_content)).addView(layout);
    }

    public void showList(List data) {
        // A null or empty list shows the no-result message and keeps any earlier adapter.
        if (data == null || data.isEmpty()) {
            showNoResultById(R.string.modules_commons_result_no_queryResult);
            return;
        }

        // scrollToLetter reads rows from this adapter, so it must be replaced together with the
        // list's adapter.
        adapter = new AreaListAdapter(this, data);
        listView.setAdapter(adapter);
        // The click listener gets only this activity; unlike the multi-level screen, no level name
        // is passed, since areaType is already a field.
        listView.setOnItemClickListener(new QPccSingleItemClickListener(this));
        listView.setOnScrollListener(new QPccSingleScrollListener(this));
    }

    @OnClick(id = R.id.titlebar_goback)
    public void onClickGoback(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLetterBar, ViewInjector and initFromIntent look up
        // views in it.
        setContentView(R.layout.cpcc_list);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        initLetterBar();

        // Runs after the letter bar is added and before loading starts.
        ViewInjector.inject(this);

        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        // An exception from removeView is only printed, so super.onDestroy always runs.
        try {
            windowManager.removeView(letterOverlay);
            resumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding here keeps the overlay from staying on screen after the activity leaves the
        // foreground.
        hideLetterOverlay();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

}
