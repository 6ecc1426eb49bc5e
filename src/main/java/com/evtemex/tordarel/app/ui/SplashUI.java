/*
 * Startup screen that chooses between a first-run path and a normal path. When no rid is stored,
 * or the stored version code is not 116, it tries to add a launcher shortcut. Then, if a network
 * is available, it requests the service list behind a progress bar, and listener objects given
 * this activity carry on from there. Otherwise it starts the version check service and, after a
 * delay, shows a random image from the "hello" assets folder before opening MainUI. serviceTask
 * holds the running request so onDestroy can cancel it.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.dialog.ConfirmDialog;
import com.evtemex.tordarel.app.http.service.ResponseCallback;
import com.evtemex.tordarel.app.http.service.ServiceClient;
import com.evtemex.tordarel.app.http.service.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.services.CoreService;
import com.talvilix.tordarel.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class SplashUI extends BaseActivity {
	/**
	 * Holds the latest request. Each request method replaces it, and onDestroy cancels it.
	 */
	private ServiceClient serviceTask;
	/**
	 * Only requestServicesWithDefault uses this listener; requestServices builds a new
	 * ServiceRequestListener instead.
	 */
	private ResponseCallback serviceListener = new SplashInitListener(this);

	/**
	 * 供监听器类调用，显示初始化失败提示
	 */
	static void showInitError(SplashUI ui, String message) {
		// This is static and package-visible so listener classes can reach the private
		// onInitFailed.
		ui.onInitFailed(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.splash);
		ViewInjector.inject(this);

		checkLaunchState();
	}

	@Override
	protected void onDestroy() {
		if (null != serviceTask) {
			serviceTask.cancel();
		}

		super.onDestroy();
	}

	/**
	 * 初始化失败时弹出错误提示
	 */
	private void onInitFailed(String message) {
		AppConfig.resetInitState(context);
		// A null or empty message falls back to the generic init-failed string.
		String errorMessage = TextUtils.isEmpty(message) ? getString(R.string.app_init_failed) : message;
		ConfirmDialog errorDialog = new ConfirmDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.modules_commons_tip));
		bundle.putString("message", errorMessage);
		errorDialog.setArguments(bundle);
		errorDialog.setPositiveListener(new InitErrorListener(this));
		errorDialog.show(getSupportFragmentManager(), "init_error");
	}

	/**
	 * 判断是否是第一次启动App
	 */
	private void checkLaunchState() {
		String rid = AppConfig.getRid(getApplicationContext());
		int verCode = AppConfig.getVersionCode(getApplicationContext());
		// 第一次启动需要初始化服务列表以及创建app快捷方式等工作
		if (TextUtils.isEmpty(rid) || 116 != verCode) {
			createShortcutAndCheck();
		} else {
			showSplashDelayed();
		}
	}

	/**
	 * 创建快捷方式并检查网络后初始化
	 */
	private void createShortcutAndCheck() {
		// A shortcut failure is only printed, so initialization still continues.
		try {
			createDesktopShortcut();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 检查网络后请求服务
		checkNetworkAndInit();
	}

	private void checkNetworkAndInit() {
		// Without a network, a dialog offers retry and exit through listener objects, and no
		// request is sent until one of them acts.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ConfirmDialog errorDialog = new ConfirmDialog();
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.modules_commons_tip));
			bundle.putString("message", getString(R.string.network_state_network_notfound));
			errorDialog.setArguments(bundle);
			errorDialog.setPositiveListener(new SplashRetryListener(this));
			errorDialog.setNegativeListener(new SplashExitListener(this));
			errorDialog.show(getSupportFragmentManager(), "network_err");
		} else {
			try {
				// Exceptions while building or sending the request are only printed, and the
				// splash screen stays up with no request running.
				requestServices();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 展示启动屏
	 */
	final void showSplashDelayed() {
		// The version check starts as a service and runs separately from the one-second timer.
		checkAppVersion();

		// The splash stays on screen for 1000 ms before SplashDelayRunnable gets this activity.
		new Handler().postDelayed(new SplashDelayRunnable(this), 1000);
	}

	final void showHelloImage() {
		// If loading fails or the folder is empty, the hello step is skipped and MainUI opens at
		// once.
		final Bitmap bitmap = loadRandomHelloBitmap();
		if (null != bitmap) {
			AppLog.d(TAG, "Show Hello");
			ViewHelper.hide(this, R.id.splash_part1);
			ViewHelper.show(this, R.id.splash_part2);
			ImageView splashImg = (ImageView) this.findViewById(R.id.splash_hello);
			splashImg.setImageBitmap(bitmap);

			// The hello image stays for 1500 ms before HelloDelayRunnable continues.
			new Handler().postDelayed(new HelloDelayRunnable(this), 1500);
		} else {
			AppLog.d(TAG, "No Hello");
			goToMain();
		}
	}

	/**
	 * 转到主界面
	 */
	final void goToMain() {
		startActivity(new Intent(this, MainUI.class));

		// finish removes the splash, so pressing back from MainUI does not return here.
		this.finish();
	}

	/**
	 * 请求获取服务
	 */
	private void requestServices() {
		ServiceRequest request = RequestFactory.createServiceListRequest(context);
		serviceTask = new ServiceClient(context, "https://service.example/ms/services");
		serviceTask.execute(request, new ServiceRequestListener(this));

		// 显示进度条
		ViewHelper.show(this, R.id.splash_progress);
	}

	final void requestServicesWithDefault() {
		// Unlike requestServices, this builds an init request with a null argument and reuses the
		// serviceListener field.
		ServiceRequest request = RequestFactory.createInitRequest((String) null);
		serviceTask = new ServiceClient(context, "https://service.example/ms/services");
		serviceTask.execute(request, serviceListener);

		// 显示进度条
		ViewHelper.show(this, R.id.splash_progress);
	}

	/**
	 * 创建App图标
	 */
	private void createDesktopShortcut() {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent();

		// 指定当前的Activity为快捷方式启动的对象
		shortcutIntent.setClassName(this, getClass().getName());

		// 设置启动模式
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// Action MAIN with category LAUNCHER makes the shortcut open this splash screen, the same
		// way the launcher icon does.
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// 生成快捷方式的icon：
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, AppUtil.getAppIconId(this));

		// 添加快捷方式:
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppUtil.getAppName(this));// 快捷方式的名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		intent.putExtra("duplicate", false);// 是否允许重复创建快捷方式
		// 先删除旧的快捷方式再重新创建
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		sendOrderedBroadcast(intent, null);

		// Both broadcasts reuse the same intent and extras; only the action changes between them.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendOrderedBroadcast(intent, null);
	}

	/**
	 * 检查当前版本是否有更新
	 */
	private void checkAppVersion() {
		AppLog.d(TAG, ">>--------------------- check app version ---------------------");

		Intent intent = new Intent(this.getApplicationContext(), CoreService.class);
		intent.setAction("ACTION_QUERY_APPVERSION");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startService(intent);

		AppLog.d(TAG, "<<--------------------- check app version ---------------------");
	}

	private Bitmap loadRandomHelloBitmap() {
		Bitmap bitmap = null;
		try {
			AssetManager assetManager = this.getAssets();
			String[] files = assetManager.list("hello");
			if (null != files && files.length > 0) {
				Random random = new Random();
				// nextInt(files.length) returns an index from 0 to length minus 1. With three
				// files, for example, each one has an equal chance.
				int index = random.nextInt(files.length);

				// assetManager.list returns names relative to "hello", so the folder is put back
				// in front to open the file.
				String fileName = "hello" + File.separator + files[index];
				InputStream inputStream = assetManager.open(fileName);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				AppLog.e(TAG, "FileName = " + fileName);
			} else {
				AppLog.e(TAG, "No Hello Array.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
