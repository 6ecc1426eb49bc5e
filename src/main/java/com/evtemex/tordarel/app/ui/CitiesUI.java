/*
 * Lists cities with a search box and a vertical letter index strip. The list comes from local
 * storage, or from a service request when nothing is stored. search swaps between the full list
 * and search results by building a new adapter through setCityList. scrollToLetter selects the
 * first city whose pinyin starts with the chosen letter and shows the letter in a floating
 * overlay. A delayed task hides that overlay, and the overlay works only between onResume and
 * onPause. registerLocationReceiver and onLocationResult form a pair: the first registers the
 * location receiver, the second unregisters it and refreshes the adapter.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.android.common.view.ViewText;
import com.evtemex.android.common.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.remote.client.ServiceClient;
import com.evtemex.tordarel.app.remote.client.ServiceRequest;
import com.evtemex.tordarel.app.ui.adapter.CityItem;
import com.evtemex.tordarel.app.ui.adapter.CityListAdapter;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Name: CitiesUI
 * @Description: 城市浏览.
 */
public class CitiesUI extends BaseActivity
{

	/**
	 * 字母列表.
	 */
	final String[] letters = new String[] { "&", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Replaced on every list change by setCityList. It is null until the first list is set, which
	 * scrollToLetter checks.
	 */
	CityListAdapter cityAdapter;

	/**
	 * Floating letter overlay inflated in initLetterIndex; it starts invisible.
	 */
	TextView letterOverlay;

	private Handler handler = new Handler();

	WindowManager windowManager;

	/**
	 * Tracks whether the overlay is visible, so showLetterOverlay and hideLetterOverlay change its
	 * visibility only once per switch.
	 */
	private boolean overlayShown;

	/**
	 * 显示、隐藏浮动层标志.
	 */
	boolean overlayEnabled;

	/**
	 * 用于控制字母浮动层显示.
	 */
	private char lastLetter = 0;

	private ListView cityListView;

	/**
	 * 用于隐藏浮动层.
	 */
	private HideOverlayTask hideOverlayTask = new HideOverlayTask(CitiesUI.this);

	/**
	 * Registered only by registerLocationReceiver and unregistered in onLocationResult.
	 */
	private BroadcastReceiver locationReceiver = new CitiesReceiver(CitiesUI.this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cities_ui);
		// Kept so onDestroy can remove the letter overlay from the window.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		initLetterIndex();
		initViews();
		ViewInjector.inject(this);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// removeView throws if the overlay was never attached; the exception is printed and
			// destruction continues.
			windowManager.removeView(letterOverlay);
			overlayEnabled = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// While paused the overlay is hidden and disabled, so showLetterOverlay does nothing until
		// onResume enables it again.
		hideLetterOverlay();
		overlayEnabled = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		overlayEnabled = true;
	}

	/**
	 * 点击返回按钮时.
	 * 
	 * @param view
	 */
	@OnClick(R.id.modules_titlebar_button_back)
	public void onClickGoback(View view)
	{
		CitiesUI.this.finish();
	}
	
	/**
	 * 点击搜索框取消按钮时.
	 * 
	 * @param view
	 */
	@OnClick(R.id.topcities_search_cancel)
	public void onClickSearchCancel(View view)
	{
		view.setVisibility(View.GONE);
		
		EditText editText = (EditText) findViewById(R.id.topcities_search_input);
		editText.clearFocus();
	}

	void search(String keyword)
	{
		List<CityItem> cityList = new ArrayList<CityItem>();
		// A null or empty keyword restores the full list in normal mode. Otherwise the repository
		// fills the list with matches, and the adapter is built in search mode.
		if (TextUtils.isEmpty(keyword))
		{
			AppRepository.loadAllCities(cityList, context);
			setCityList(cityList, false);
		}
		else
		{
			AppRepository.searchCities(keyword, cityList, context);
			setCityList(cityList, true);
		}
	}

	private void setCityList(List<CityItem> cityList, boolean isSearchMode)
	{
		// A new adapter is built on each call, and the click and scroll listeners are reattached
		// to the same list view.
		cityAdapter = new CityListAdapter(this, cityList, isSearchMode);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		cityListView.setOnScrollListener(new CityScrollListener(this));
	}

	private void showMessageRes(int resId)
	{
		showNoResult(getString(resId));
	}

	/**
	 * 根据拼音首字母显示与隐藏浮动层.
	 * 
	 * @param pinyin
	 */
	void showLetterOverlay(String pinyin)
	{
		if (overlayEnabled)
		{
			char letter = pinyin.charAt(0);
			// The overlay is made visible only when it is hidden and the letter differs from the
			// previous call's. A repeat of the same letter after it hid updates the text but
			// leaves it invisible.
			if (!overlayShown && letter != lastLetter)
			{
				/* not showing */
				overlayShown = true;
				letterOverlay.setVisibility(View.VISIBLE);
			}
			letterOverlay.setText(Character.valueOf(letter).toString());
			/* 定时隐藏层. */
			handler.removeCallbacks(hideOverlayTask);
			handler.postDelayed(hideOverlayTask, 800L);
			this.lastLetter = letter;
		}
	}

	final void scrollToLetter(String chooseLetter)
	{
		if (cityAdapter == null)
		{
			Log.w(TAG, "mListAdapter is null .");
			return;
		}

		List<CityItem> items = cityAdapter.getItems();
		if (items == null || items.isEmpty())
		{
			Log.w(TAG, "mListAdapter's data is null or empty .");
			return;
		}

		// A linear scan selects the first match in adapter order. If nothing matches, the
		// selection is unchanged but the overlay is still shown.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).pinyin.startsWith(chooseLetter))
			{
				cityListView.setSelection(i);
				break;
			}
		}
		showLetterOverlay(chooseLetter);
	}

	final void showNoResult(String message)
	{
		// Replaces the city list with the no-result panel and its message.
		ViewVisibility.hide(this, R.id.discount_cities_listview);
		ViewText.setText(this, R.id.modules_commons_result_no_result_text, message);
		ViewVisibility.show(this, R.id.modules_result_no_result);
	}

	/**
	 * 隐藏浮动层.
	 */
	final void hideLetterOverlay()
	{
		if (overlayShown)
		{
			overlayShown = false;
			// INVISIBLE keeps the overlay's layout space, unlike GONE.
			letterOverlay.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews()
	{
		/*
		 * 设置标题栏标题.
		 */
		ViewText.setText(this, R.id.modules_titlebar_title, R.string.discount_city_list_tile);

		// 显示左上返回按钮
		ViewVisibility.show(this, R.id.modules_titlebar_button_left);

		/*
		 * 城市列表.
		 */
		cityListView = (ListView) findViewById(R.id.discount_cities_listview);

		// Search behaviour is driven by these focus and text-change listeners on the input.
		EditText editText = (EditText) findViewById(R.id.topcities_search_input);
		editText.setOnFocusChangeListener(new FocusListener(this, editText));
		editText.addTextChangedListener(new TextWatcherAdapter(this));

		loadCities();
	}

	/**
	 * 加载城市列表.
	 */
	final void loadCities()
	{
		// Stored cities are used first; the service is asked only when the store returns nothing.
		List<CityItem> cityList = new ArrayList<CityItem>();
		AppRepository.loadAllCities(cityList, context);
		if (!cityList.isEmpty())
		{
			setCityList(cityList, false);
		}
		else
		{
			// Without a network, the loading indicator is hidden and a toast is shown, and no
			// request is made.
			if (!NetworkUtil.isNetworkAvailable(this))
			{
				hideLoading();
				ToastUtil.show(this, R.string.network_state_network_notfound);
				return;
			}
			// The request is sent before the loading dialog is shown, and the dialog's listener
			// holds the same client.
			ServiceRequest request = RequestFactory.createCityRequest(context);
			ServiceClient client = new ServiceClient(context, "https://app.mailcarrier.example/ms/services");
			client.send(request, new CityRequestCallback(this));
			showLoading(R.string.modules_commons_tip_loading, TAG, new CityRequestListener(this, client));
		}
	}

	private void initLetterIndex()
	{
		letterOverlay = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cpcc_list_position, null);
		letterOverlay.setVisibility(View.INVISIBLE);
		handler.post(new LetterIndexTask(CitiesUI.this));

		LinearLayout viewIndexLetter = new LinearLayout(this);
		// The strip is 40 px wide, full height, aligned to the parent's right edge.
		viewIndexLetter.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		viewIndexLetter.setLayoutParams(params);

		// All letter views share one params object. Weight 1 spreads the 28 letters evenly over
		// the strip's full height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.weight = 1.0F;

		for (int i = 0; i < letters.length; i++)
		{
			TextView letterView = new TextView(this);
			letterView.setGravity(Gravity.CENTER);
			letterView.setLayoutParams(lp);
			// A plain float size is in scaled pixels (sp).
			letterView.setTextSize(10.0F);
			letterView.setText(letters[i]);
			viewIndexLetter.addView(letterView);
		}
		// Touches are handled on the strip as a whole, not on each letter view.
		viewIndexLetter.setOnTouchListener(new LetterTouchListener(CitiesUI.this));
		((RelativeLayout) findViewById(R.id.topcities_content)).addView(viewIndexLetter);
	}

	/**
	 * 获取定位比较结果出来后的回调.
	 */
	final void onLocationResult()
	{
		// Must run only after registerLocationReceiver; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(locationReceiver);
		AppLog.d(TAG, "定位结果返回.");
		if (cityAdapter != null)
		{
			// The adapter resets its location data and redraws, if a list has been set.
			cityAdapter.resetLocation();
			cityAdapter.notifyDataSetChanged();
		}
	}

	public void registerLocationReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvilix.tordarel.android.action.LOCATION_CALLBACK");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The action string is also passed as the required permission, so only senders holding
		// that permission are delivered. The receiver is registered before the location request is
		// made.
		registerReceiver(locationReceiver, filter, "com.talvilix.tordarel.android.action.LOCATION_CALLBACK", null);
		requestLocation();
	}
}
