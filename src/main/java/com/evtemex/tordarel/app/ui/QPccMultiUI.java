/*
 * Walks the user down three levels of areas, province, then city, then county, and returns the six
 * chosen codes and names to the calling activity. Each level is read first from AppRepository;
 * only when that yields nothing does a ServiceClient request go out, with a per-level callback and
 * a cancelable loading dialog. showList puts each level into a fresh AreaListAdapter whose click
 * listener carries the level name back into onAreaSelected, which records the pick and loads the
 * next level. A touch-driven A to Z bar and the list's scroll listener feed scrollToLetter and
 * showLetterOverlay, which flash the current letter in an overlay view and hide it 800 ms later.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

// 逐级选择省, 市, 县.
public class QPccMultiUI extends BaseActivity {
    /**
     * Labels for the index bar built in initLetterBar, one evenly weighted TextView per entry,
     * stacked top to bottom.
     */
    final String[] letters = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"
    };
    WindowManager windowManager;// 窗口管理器
    TextView letterOverlay; // 大写的字母控件
    AreaListAdapter adapter;
    private ListView listView;
    /**
     * True only between onResume and onPause; while false, showLetterOverlay returns at once, so
     * the overlay is left alone once the activity is paused.
     */
    boolean resumed;
    Context context;
    private boolean letterVisible;
    private Handler handler = new Handler();
    /**
     * First character of the last letterSeq shown; starts at 0 so the first real letter always
     * counts as a change.
     */
    private char lastLetter = 0;
    /**
     * Posted with an 800 ms delay after each overlay update and removed before reposting, so only
     * the most recent post runs.
     */
    private QPccMultiHideLetterTask hideOverlayTask = new QPccMultiHideLetterTask(this);

    // 供外部回调类访问私有方法.
    static void showNoResultById(QPccMultiUI ui, int resId) {
        ui.showNoResultById(resId);
    }

    static void showNoResult(QPccMultiUI ui, String prompt) {
        ui.showNoResult(prompt);
    }

    /**
     * Hides the list and fills and shows the no-result panel; the static wrappers above let the
     * callback classes reach this private method.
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
     * Each callback is built once with this activity and reused for every request of its level.
     */
    private ResponseCallback provinceCallback = new QPccMultiProvinceCallback(this);

    private ResponseCallback cityCallback = new QPccMultiCityCallback(this);

    private ResponseCallback countyCallback = new QPccMultiCountyCallback(this);

    /**
     * Set by onAreaSelected at the province level and passed by loadCities as the parent code,
     * both to the repository and to the request.
     */
    String provinceCode;

    /**
     * Set at the city level; loadCounties uses it the same way.
     */
    String cityCode;

    private String countyCode;

    private String provinceName;

    private String cityName;

    private String countyName;

    /**
     * Looks up the tapped row in the current adapter, so position must index the list last given
     * to showList, and areaType must be the level name that list was shown with. A province pick
     * stores its code and name and loads cities, a city pick loads counties, and a county pick
     * ends the activity with RESULT_OK; any other areaType does nothing. Example: tapping row 3 of
     * the province list stores that item's code in provinceCode before loadCities reads it.
     */
    final void onAreaSelected(int position, String areaType) {
        AreaItem item = (AreaItem) adapter.getItems().get(position);

        String id = item.code;
        String name = item.name;

        if ("provinces".equals(areaType)) {// 省
            provinceCode = id;
            provinceName = name;

            loadCities();// 加载下一级数据
        } else if ("cities".equals(areaType)) {// 市
            cityCode = id;
            cityName = name;

            loadCounties();// 加载下一级数据
        } else if ("counties".equals(areaType)) {// 县
            countyCode = id;
            countyName = name;

            // All six values go back together; the province and city fields keep whatever the
            // earlier taps stored.
            Intent data = new Intent();
            data.putExtra("countyCode", countyCode);
            data.putExtra("countyName", countyName);
            data.putExtra("cityCode", cityCode);
            data.putExtra("cityName", cityName);
            data.putExtra("provinceCode", provinceCode);
            data.putExtra("provinceName", provinceName);

            // The result is set before finish so that it is delivered to the caller.
            setResult(RESULT_OK, data);
            finish();// 结束
        }
    }

    static void showLetterOverlay(QPccMultiUI ui, String letterSeq) {
        ui.showLetterOverlay(letterSeq);
    }

    private void showLetterOverlay(String letterSeq) {
        if (!resumed)
            return;

        // letterSeq must be non-empty, since charAt(0) throws on an empty string.
        char first = letterSeq.charAt(0);

        // The overlay is only switched on when it is hidden and the letter differs from the last
        // one; for example, after it hides on timeout, another "B" following "B" updates the text
        // but leaves it invisible.
        if (!letterVisible && first != lastLetter) {
            letterVisible = true;
            letterOverlay.setVisibility(View.VISIBLE);
        }

        letterOverlay.setText(Character.valueOf(first).toString());

        // Dropping the pending hide and posting it again restarts the 800 ms countdown, so the
        // overlay stays up while letters keep arriving and hides 800 ms after the last one.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 800);

        lastLetter = first;
    }

    final void scrollToLetter(String letterSeq) {
        // Linear scan for the first item whose pinyin starts with letterSeq; with no adapter or no
        // match the list stays where it is, but the overlay below is still updated.
        for (int i = 0; adapter != null && i < adapter.getItems().size(); i++) {
            if (((AreaItem) adapter.getItems().get(i)).pinyin.startsWith(letterSeq)) {
                listView.setSelection(i);
                break;
            }
        }

        showLetterOverlay(letterSeq);
    }

    private void initTitleAndList() {
        TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_province_query_title);
        ViewHelper.show(this, R.id.modules_titlebar_button_left);

        // listView must be set before loadProvinces, because a local hit calls showList right away
        // and showList uses it.
        listView = (ListView) findViewById(R.id.modules_cpcc_list);

        loadProvinces();
    }

    private void loadProvinces() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // The repository fills the passed list; a non-empty result means the level is available
        // locally and no network call is made.
        AppRepository.loadProvinces(list, context);
        if (!list.isEmpty()) {
            showList(list, "provinces");
            return;
        }

        // With no local data and no network, the user only gets a toast and the screen stays as it
        // was.
        if (!NetworkUtil.isNetworkAvailable(this)) {

            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);

        } else {

            // The reply is handled asynchronously by provinceCallback, not here.
            ServiceRequest request = RequestFactory.createAreaRequest("1", "999999", this);
            ServiceClient client = new ServiceClient(context, "http://app.mobile-services.example:9999/ms/services");
            client.execute(request, provinceCallback);

            // The loading dialog is shown after the request starts, and its cancel listener is
            // given this client.
            showLoadingDialog(R.string.modules_commons_tip_loading,
            tag,
            new QPccMultiProvinceCancelListener(this, client));
        }
    }

    private void loadCities() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // provinceCode must already be set by onAreaSelected, since it selects which cities are
        // loaded.
        AppRepository.loadCities(provinceCode, list, context);

        if (!list.isEmpty()) {
            showList(list, "cities");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        // Same fallback as loadProvinces, with provinceCode as the parent and cityCallback for the
        // reply.
        ServiceRequest request = RequestFactory.createAreaRequest("2", provinceCode, this);
        ServiceClient client = new ServiceClient(context, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, cityCallback);

        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccMultiCityCancelListener(this, client));
    }

    private void loadCounties() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        // Reads the counties under cityCode; a non-empty result is shown at once without a
        // request.
        AppRepository.loadCounties(cityCode, list, context);
        if (!list.isEmpty()) {
            showList(list, "counties");
            AppLog.e(tag, "本地存在区县信息.");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        ServiceRequest request = RequestFactory.createAreaRequest("3", cityCode, this);
        ServiceClient client = new ServiceClient(context, "http://app.mobile-services.example:9999/ms/services");
        client.execute(request, countyCallback);

        showLoadingDialog(R.string.modules_commons_tip_loading,
        tag,
        new QPccMultiCountyCancelListener(this, client));
    }

    private void initLetterBar() {
        // The overlay is inflated with no parent and starts invisible; the posted setup task runs
        // on a later turn of the main thread, not inside this call, and onDestroy removes the view
        // through windowManager.
        letterOverlay = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cpcc_list_position, null);
        letterOverlay.setVisibility(View.INVISIBLE);

        handler.post(new QPccMultiOverlaySetupTask(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // A 40-pixel-wide column pinned to the right edge, filling the height of
        // modules_cpcc_content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layout.setLayoutParams(params);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // With weight 1 on every row, the 26 letters share the column height equally; one params
        // object is reused for all of them.
        viewParams.weight = 1;

        for (int i = 0; i < letters.length; i++) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(viewParams);
            textView.setTextSize(10);
            textView.setText(letters[i]);

            layout.addView(textView);
        }

        // Touches on the whole column go to this one listener, not to the individual letter views.
        layout.setOnTouchListener(new QPccMultiLetterTouchListener(this));

        ((RelativeLayout) findViewById(R.id.modules_cpcc_content)).addView(layout);
    }

    final void hideLetterOverlay() {
        if (letterVisible) {
            letterVisible = false;
            letterOverlay.setVisibility(View.INVISIBLE);
        }
    }

    public void showList(List list, String areaType) {
        // A null or empty list swaps in the no-result message and leaves the title and adapter as
        // they were.
        if (list == null || list.isEmpty()) {
            showNoResultById(R.string.modules_commons_result_no_queryResult);
            return;
        }

        if ("provinces".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_province_query_title);
        } else if ("cities".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_city_query_title);
        } else if ("counties".equals(areaType)) {
            TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.postoffice_query_county_query_title);
        }

        // A new adapter per level replaces the previous level's rows; scrollToLetter and
        // onAreaSelected both read from this field.
        adapter = new AreaListAdapter(this, list);

        listView.setAdapter(adapter);
        // The listener receives areaType, the value onAreaSelected switches on.
        listView.setOnItemClickListener(new QPccMultiItemClickListener(this, areaType));
        listView.setOnScrollListener(new QPccMultiScrollListener(this));
    }

    @OnClick(id = R.id.titlebar_goback)
    public void onClickGoback(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: initLetterBar, ViewInjector and initTitleAndList all look
        // up views in it.
        setContentView(R.layout.cpcc_list);
        // The application context is kept for the repository and service client calls.
        context = getApplicationContext();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        initLetterBar();

        ViewInjector.inject(this);

        // Loading starts last, after the letter bar and injected handlers are in place.
        initTitleAndList();
    }

    @Override
    protected void onDestroy() {
        // A failing removeView is only printed, so super.onDestroy still runs.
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
        // Hiding here keeps the overlay from staying on screen while the activity is in the
        // background.
        hideLetterOverlay();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

}
