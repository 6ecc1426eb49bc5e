/*
 * Test screen that launches a registered app by id, opens the discount screen and writes stored
 * app records to the log. startAppById looks up an AppInfo and builds an implicit intent whose
 * action is the package name plus "_MAIN". It starts that intent only when a matching activity
 * exists and any required login is present. onCreate creates and registers the WeChat API, and the
 * registration result is only logged.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.model.AppInfo;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvilix.tordarel.android.R;

import java.util.List;

public class TestUI extends BaseActivity {
	private static final String TAG = TestUI.class.getSimpleName();
	private IWXAPI wxApi;
	private int timeoutMillis = 100 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		ViewInjector.inject(this);
		registerWeChat();
	}

	private void startAppById(String appId) {
		// When no record matches the id, a toast is shown and nothing starts.
		AppInfo appInfo = AppRepository.findByAppId(appId, this.getApplicationContext());
		if (null == appInfo) {
			ToastUtil.show(this.getApplicationContext(), "应用信息不存在。");
			return;
		}

		String appName = appInfo.appName;
		String needLogin = appInfo.needLogin;

		AppLog.d(TAG, "appId=" + appId + ", appName=" + appName + ", needLogin=" + needLogin);

		// For example, package "com.a.b" gives the action "com.a.b_MAIN".
		String toPage = appInfo.packageName + "_MAIN";
		Intent i = new Intent();
		i.setAction(toPage);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// When no activity answers this action, a not-installed toast naming the app is shown and
		// nothing starts.
		if (!isIntentAvailable(i)) {
			ToastUtil.show(this.getApplicationContext(), "未安装[" + appInfo.appName + "]");
			return;
		}

		// Login is checked only after the install check, and only when needLogin is exactly "1".
		// Any other value, including null, starts the app without a login.
		if ("1".equals(needLogin) && !AppUtil.isLoggedIn(context)) {
			openLogin();
			return;
		}

		// AppUtil adds its extras just before the start, after every check has passed.
		AppUtil.putAppExtras(appInfo, i, context);
		startActivity(i);
	}

	private void registerWeChat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The same id string is passed to both createWXAPI and registerApp.
		boolean result = wxApi.registerApp("YOUR_WECHAT_APP_ID");
		AppLog.e(TAG, "reg result = " + result);
	}

	public void openDiscount() {
		Intent intent = new Intent(this, DiscountUI.class);
		startActivity(intent);
	}

	public void onClickDownloadApp(View view) {
		Toast.makeText(getApplicationContext(), "hello", Toast.LENGTH_SHORT).show();
		// Every field of each stored AppInfo is logged, with a dashed line between records. An
		// empty list logs nothing after the toast.
		List<AppInfo> apps = AppRepository.findAll(getApplicationContext());
		for (int i = 0; i < apps.size(); i++) {
			AppLog.e(TAG, "-------------------------");
			AppInfo appInfo = apps.get(i);
			AppLog.e(TAG, "iconName = " + appInfo.iconName);
			AppLog.e(TAG, "appIconUrl = " + appInfo.appIconUrl);
			AppLog.e(TAG, "appId = " + appInfo.appId);
			AppLog.e(TAG, "appLastVersionNo = " + appInfo.appLastVersionNo);
			AppLog.e(TAG, "appName = " + appInfo.appName);
			AppLog.e(TAG, "appScope = " + appInfo.appScope);
			AppLog.e(TAG, "appSize = " + appInfo.appSize);
			AppLog.e(TAG, "appTitle = " + appInfo.appTitle);
			AppLog.e(TAG, "appType = " + appInfo.appType);
			AppLog.e(TAG, "appUpdateHint = " + appInfo.appUpdateHint);
			AppLog.e(TAG, "appUrl = " + appInfo.appUrl);
			AppLog.e(TAG, "appVersionName = " + appInfo.appVersionName);
			AppLog.e(TAG, "maxMPOVersion = " + appInfo.maxMPOVersion);
			AppLog.e(TAG, "maxSdkVersion = " + appInfo.maxSdkVersion);
			AppLog.e(TAG, "minMPOVersion = " + appInfo.minMPOVersion);
			AppLog.e(TAG, "minSdkVersion = " + appInfo.minSdkVersion);
			AppLog.e(TAG, "needLogin = " + appInfo.needLogin);
			AppLog.e(TAG, "packageName = " + appInfo.packageName);
			AppLog.e(TAG, "targetSdkVersion = " + appInfo.targetSdkVersion);
			AppLog.e(TAG, "appVersionNo = " + appInfo.appVersionNo);
			AppLog.e(TAG, "targetSdkVersion" + appInfo.targetSdkVersion);
		}
	}

	@OnClick(R.id.modules_index_title_right_button)
	public void onClickToPay(View view) {
		openDiscount();
	}

	@OnClick(R.id.modules_index_zyyz)
	public void onClickZyyz(View view) {
		// This fixed id "70004" is the only call to startAppById in this class.
		startAppById("70004");
	}
}
