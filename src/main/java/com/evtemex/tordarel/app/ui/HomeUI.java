/*
 * Builds a home screen whose top banner is a paged strip with one dot per page, plus fixed buttons
 * that open app features or launch other apps. onCreate registers the local receiver for banner
 * image callbacks and then starts a background thread, BannerLoadTask. populateBanner builds the
 * pages either from parsed ad messages or from the given bitmaps. Ad images not yet cached are
 * requested from DownloadService with the page index, to be drawn later by loadBannerImage.
 * Clicking a page routes its link through dispatchUrl, and handler runs autoScrollTask only
 * between onResume and onPause.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.cache.ImageCacheFiles;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.message.ImageMessage;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.model.ChatMessage;
import com.evtemex.tordarel.app.net.service.UiHandler;
import com.evtemex.tordarel.app.services.DownloadService;
import com.evtemex.tordarel.app.ui.adapter.BannerPagerAdapter;
import com.evtemex.tordarel.app.ui.adapter.OnBannerItemClickListener;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUI extends BaseActivity {

	private ViewPager bannerPager;

	/**
	 * Child index of the highlighted dot in home_banner_dotlinear; it starts at 0, matching the
	 * first dot that populateBanner highlights.
	 */
	private int currentDotIndex;

	/**
	 * Direction for auto-scroll, only ever 1 (forward) or -1 (backward), flipped by
	 * scrollToNextBanner at either end.
	 */
	private int scrollDirection = 1;

	private List bannerViews;

	private List bannerImageViews;

	List adMessages = new ArrayList();

	/**
	 * Ad messages for each page, in the same order as bannerViews; it stays empty when pages come
	 * from plain bitmaps, so clicks on those pages do nothing.
	 */
	private List bannerMessages = new ArrayList();

	private ViewPager.OnPageChangeListener pageChangeListener = new BannerPageChangeListener(this);

	UiHandler handler = new HomeHandler(this);

	private BroadcastReceiver bannerIconReceiver = new BannerIconReceiver(this);

	private Runnable autoScrollTask = new BannerAutoScrollTask(this);

	private OnBannerItemClickListener bannerItemListener = new BannerItemClickHandler(this);

	/**
	 * Returns an ImageMessage only when msgContent is JSON with "MsgType" equal to "IMAGE";
	 * malformed JSON, a missing key or any other type yields null.
	 */
	private ImageMessage parseAdMessage(ChatMessage adMessage) {
		try {

			String msgContent = adMessage.msgContent;
			String msgType = adMessage.msgType;
			String msgId = adMessage.msgId;

			AppLog.d(logTag, "msgId=" + msgId + ", msgType=" + msgType
					+ ", msgContent=" + msgContent);

			JSONObject json = new JSONObject(msgContent);
			if (json.has("MsgType")) {
				String mType = json.getString("MsgType");
				AppLog.d(logTag, "mType=" + mType);

				if (TextUtils.equals(mType, "IMAGE")) {
					return ImageMessage.parse(msgContent);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The index is a page position, looked up among the ads shown as pages. A page with no ad, or
	 * an empty link, does nothing.
	 */
	void openBannerItem(View v, int index) {
		if (index < 0 || index >= bannerMessages.size()) {
			return;
		}
		ImageMessage bannerMsg = (ImageMessage) bannerMessages.get(index);
		if (bannerMsg != null) {
			String url = bannerMsg.linkUrl;
			if (!TextUtils.isEmpty(url)) {
				this.dispatchUrl(url);
			}
		}
	}

	/**
	 * Starts the app found by appId through an implicit intent whose action is its package name
	 * plus "_MAIN". A missing record or no matching activity ends with a toast. An app with
	 * needLogin "1" goes to startLogin when the user is not logged in.
	 */
	private void launchAppById(String appId) {
		AppInfo2 app = AppRepository.findById(appId,
				getApplicationContext());
		if (app == null) {
			ToastUtil.show(getApplicationContext(), "应用信息不存在。");
			return;
		}
		final String appName = app.appName;
		final String needLogin = app.needLogin;

		AppLog.d(logTag, "appId=" + appId + ", appName=" + appName + ", needLogin="
				+ needLogin);

		final String mainAction = new StringBuilder(String.valueOf(app.packageName))
				.append("_MAIN").toString();
		Intent intent = new Intent();
		intent.setAction(mainAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		if (!isIntentAvailable(intent)) {
			ToastUtil.show(getApplicationContext(), "未安装["
					+ app.appName + "]");
			return;
		}

		// Login info is attached before launch whenever login is not required or the user is
		// already logged in.
		if (!"1".equals(needLogin) || AppUtil.isLoggedIn(context)) {
			AppUtil.attachLoginInfo(app, intent, context);
			startActivity(intent);
			return;
		}

		startLogin();
	}

	/**
	 * A null or empty array hides the whole banner. Otherwise the bitmaps are used only when
	 * adMessages is empty; in that case each bitmap becomes one page.
	 */
	void populateBanner(Bitmap[] banners) {
		if (banners == null || banners.length == 0) {
			ViewVisibility.hide(this,
					R.id.home_banner);
			return;
		}

		bannerPager = (ViewPager) findViewById(R.id.home_banner_pager);
		LinearLayout dotLinear = (LinearLayout) findViewById(R.id.home_banner_dotlinear);
		LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dotLayout.gravity = Gravity.CENTER_VERTICAL;
		dotLayout.weight = 1;
		dotLayout.leftMargin = 5;
		dotLayout.rightMargin = 5;

		LayoutInflater inflater = getLayoutInflater();
		bannerViews = new ArrayList();
		bannerImageViews = new ArrayList();
		bannerMessages = new ArrayList();
		// With ads present, each ad that parses becomes a page and one that does not is skipped,
		// so ads [bad, B, C] give B page 0 and C page 1.
		if (adMessages == null || adMessages.isEmpty()) {
			for (int i = 0; i < banners.length; i++) {
				View view = inflater.inflate(R.layout.home_banner_frame, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.home_banner_frame_pic);
				image.setImageBitmap(banners[i]);
				bannerViews.add(view);
				bannerImageViews.add(image);

				ImageView dotImage = new ImageView(this);
				dotImage.setImageResource(R.drawable.control_circleh);
				dotImage.setLayoutParams(dotLayout);
				dotLinear.addView(dotImage);
			}
		} else {
			for (int i = 0; i < adMessages.size(); i++) {
				ImageMessage imageMsg = parseAdMessage((ChatMessage) adMessages
						.get(i));
				if (imageMsg == null) {
					AppLog.warn(logTag, "AdMsg is null");
				} else {
					View view = inflater.inflate(R.layout.home_banner_frame,
							null);
					ImageView image = (ImageView) view
							.findViewById(R.id.home_banner_frame_pic);
					bannerViews.add(view);
					bannerImageViews.add(image);
					bannerMessages.add(imageMsg);

					ImageView dotImage = new ImageView(this);
					dotImage.setImageResource(R.drawable.control_circleh);
					dotImage.setLayoutParams(dotLayout);
					dotLinear.addView(dotImage);

					// A cached image is decoded at once; otherwise the page shows no bitmap until
					// the download finishes.
					File imagefile = ImageCacheFiles.getCacheFile(imageMsg.imageUrl);
					Bitmap bitmap = null;
					if (imagefile.exists()) {
						bitmap = BitmapFactory.decodeFile(imagefile
								.getAbsolutePath());
					} else {
						Intent intent = new Intent(
								getApplicationContext(),
								DownloadService.class);
						intent.setAction("com.talvilix.tordarel.android.action.ACTION_MSG_MEDIA_REQUEST");
						intent.putExtra("url", imageMsg.imageUrl);
						// Size minus one is the position of the image view just added, so for C
						// above the request carries index 1, which loadBannerImage uses to find
						// the view.
						intent.putExtra("index", bannerImageViews.size() - 1);
						intent.putExtra("EXTRA_CALLBACK_ACTION",
								bannerIconCallbackAction);
						startService(intent);
					}
					image.setImageBitmap(bitmap);
					AppLog.d(logTag, "创建一个广告片.");
				}
			}
		}
		bannerPager
				.setAdapter(new BannerPagerAdapter(bannerViews, bannerItemListener));
		bannerPager.setOnPageChangeListener(pageChangeListener);
		bannerPager.setCurrentItem(0);
		// The first dot is highlighted to match page 0; getChildAt returns null when no dot was
		// added, which happens if every ad failed to parse.
		ImageView dotImage = (ImageView) dotLinear.getChildAt(0);
		if (dotImage != null) {
			dotImage.setImageResource(R.drawable.control_circled);
		}
		ViewVisibility.show(this,
				R.id.home_banner);
	}

	/**
	 * Swaps drawables so only one dot looks selected: the old dot at currentDotIndex is reset
	 * before the index moves. Both indexes must name existing dots.
	 */
	void setCurrentDot(int index) {
		if (index == currentDotIndex) {
			return;
		}
		LinearLayout dotLinear = (LinearLayout) findViewById(R.id.home_banner_dotlinear);
		ImageView dot = (ImageView) dotLinear.getChildAt(currentDotIndex);
		dot.setImageResource(R.drawable.control_circleh);
		currentDotIndex = index;
		dot = (ImageView) dotLinear.getChildAt(currentDotIndex);
		dot.setImageResource(R.drawable.control_circled);
	}

	/**
	 * Class name plus a suffix, such as "com.evtemex.tordarel.app.ui.HomeUI_BANNERICON_CALLBACK".
	 * The same string is used for the receiver filter and for the download request.
	 */
	static final String bannerIconCallbackAction = new StringBuilder(
			String.valueOf(HomeUI.class.getName())).append("_BANNERICON_CALLBACK")
			.toString();

	/**
	 * Reads fileName from the download directory and draws it into the page at index; if the file
	 * is absent the page is left unchanged. The index must be within bannerImageViews.
	 */
	final void loadBannerImage(int index, String fileName) {
		AppLog.d(logTag, "index = " + index + ", filename = " + fileName);
		File imgdir = AppUtil.getDownloadDir();
		File imgfile = new File(imgdir, fileName);
		if (imgfile.exists()) {
			ImageView bannerImage = (ImageView) bannerImageViews.get(index);
			Bitmap img = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
			bannerImage.setImageBitmap(img);
		}
	}

	/**
	 * Splits the link on ';' and acts on the first entry that is an http or https URL or starts
	 * with the app-open prefix; empty and unrecognised entries are skipped. For example, "x;<http
	 * url>;<app url>" opens only the web page.
	 */
	private void dispatchUrl(String urlstring) {
		String[] urls = urlstring.split(";");
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			AppLog.d(logTag, "urlstring = " + url);
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				openWebPage(url);
				return;
			}

			if (url.startsWith("ppca://android/openapp/admsg/")) {
				openNativeApp(url);
				return;
			}
		}
	}

	private void openWebPage(String url) {
		AppLog.e(logTag, "Open Web App : urlstring = " + url);

		Intent intent = new Intent(this, WebUI.class);
		intent.putExtra("WEBPAGE_URL", url);
		startActivity(intent);
	}

	/**
	 * The last path segment names the app record. Types "0" and "1" target that app's package, "2"
	 * targets this app's own package, and any other type leaves the package null, which stops the
	 * launch. The action, category and event query parameters shape the intent; a missing action
	 * also stops it.
	 */
	private void openNativeApp(String uriString) {
		AppLog.e(logTag, "Open Native App : urlstring = " + uriString);

		Uri appUri = Uri.parse(uriString);
		String appName = appUri.getLastPathSegment();
		AppInfo2 appInfo = AppRepository.findByName(
				appName, getApplicationContext());

		if (appInfo == null) {
			AppLog.warn(logTag, "App Not Found! Uri = " + uriString);
			return;
		}
		String packageName = null;
		if ("0".equals(appInfo.appType) || "1".equals(appInfo.appType)) {
			packageName = appInfo.packageName;
		} else if ("2".equals(appInfo.appType)) {
			packageName = getPackageName();
		}

		String action = appUri.getQueryParameter("action");
		String category = appUri.getQueryParameter("category");
		String event = appUri.getQueryParameter("event");
		AppLog.e(logTag, "AppName = " + appName + ", package = " + packageName
				+ ", action = " + action + ", category = " + category);
		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
			return;
		}
		Intent appIntent = new Intent();
		appIntent.setPackage(packageName);
		appIntent.setAction(action);
		if (!TextUtils.isEmpty(category)) {
			appIntent.addCategory(category);
		}
		if (!TextUtils.isEmpty(event)) {
			appIntent.putExtra("event", event);
		}

		if (isIntentAvailable(appIntent)) {
			startActivity(appIntent);
		} else {
			AppLog.warn(logTag, "广告对应的事件对象不存在.");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeui2);
		ViewInjector.inject(this);
		// The receiver is registered here, before the loading thread starts, and is unregistered
		// in onDestroy.
		registerReceivers();
	}

	@Override
	protected void onResume() {
		// Removing first leaves at most one pending auto-scroll post; the first one runs 4000 ms
		// after resume.
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, 4000L);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops auto-scroll while the activity is not in the foreground.
		handler.removeCallbacks(autoScrollTask);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(bannerIconReceiver);
		super.onDestroy();
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(bannerIconCallbackAction);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(bannerIconReceiver, intentFilter);
		startBannerLoading();
	}

	private void startBannerLoading() {
		new Thread(new BannerLoadTask(this)).start();
	}

	@OnClick(R.id.item_ultm)
	public void onClickUltm(View view) {
		launchAppById("70001");
	}

	@OnClick(R.id.item_bkdy)
	public void onClickBkdy(View view) {
		launchAppById("70002");
	}

	@OnClick(R.id.item_yztd)
	public void onClickItemYztd(View view) {
		launchAppById("70003");
	}

	@OnClick(R.id.item_postofficemap)
	public void onClickItemPostOffice(View view) {
		startActivity(new Intent(this, QOfficeMapResultUI.class));
	}

	@OnClick(R.id.item_postmail)
	public void onClickItemPostMail(View view) {
		startActivity(new Intent(this, QPostMailUI.class));
	}

	@OnClick(R.id.item_postcode)
	public void onClickItemPostCode(View view) {
		startActivity(new Intent(this, QPostCodeUI.class));
	}

	@OnClick(R.id.item_posttariff)
	public void onClickItemPostTariff(View view) {
		startActivity(new Intent(this, CalcRatesCategoryUI.class));
	}

	@OnClick(R.id.home_item_discount)
	public void onClickLocalLife(View view) {
		startActivity(new Intent(this, DiscountUI.class));
	}

	// Moves back and forth between the first and the last page.
	final void scrollToNextBanner() {
		// With 3 pages the sequence from page 0 is 1, 2, then a reversal to 1, 0, then a reversal
		// to 1 again.
		if (bannerPager == null || bannerViews == null)
			return;
		int index = bannerPager.getCurrentItem();
		int size = bannerViews.size();
		if (scrollDirection == 1) {
			if (index < size - 1) {
				bannerPager.setCurrentItem(index + 1);
			} else if (index == size - 1) {
				scrollDirection = -1;
				bannerPager.setCurrentItem(index - 1);
			}
		} else if (scrollDirection == -1) {
			if (index > 0) {
				bannerPager.setCurrentItem(index - 1);
			} else if (index == 0) {
				scrollDirection = 1;
				bannerPager.setCurrentItem(index + 1);
			}
		}
	}

	/**
	 * Decodes every file in the "bannerimgs" asset folder into an array in listing order. Any
	 * IOException makes the whole result null, which populateBanner treats as no banners.
	 */
	final Bitmap[] loadAssetBanners() {
		Bitmap bitmap[] = null;
		try {
			AssetManager assetManager = getAssets();
			String children[] = assetManager.list("bannerimgs");
			bitmap = new Bitmap[children.length];
			for (int i = 0; i < children.length; i++) {
				InputStream inputStream = assetManager.open("bannerimgs"
						+ File.separator + children[i]);
				bitmap[i] = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

}
