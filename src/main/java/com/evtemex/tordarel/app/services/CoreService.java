package com.evtemex.tordarel.app.services;

import android.content.Intent;

import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.crash.CrashHandler;
import com.evtemex.tordarel.app.managers.AppDownloader;
import com.evtemex.tordarel.app.managers.ConfigManager;
import com.evtemex.tordarel.app.managers.LocalStore;
import com.evtemex.tordarel.app.models.AppInfo2;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.tasks.CrashUploader;
import com.evtemex.tordarel.app.tasks.LocationReporter;
import com.evtemex.tordarel.app.tasks.MessageFetcher;
import com.evtemex.tordarel.app.tasks.RequestFactory;

/**
 * The public fields are assigned in onCreate and released in onDestroy, so they are usable only
 * between those two calls.
 */
public class CoreService extends BaseService {

    /**
     * 系统配置信息
     */
    public ConfigManager configManager;

    /**
     * 本地存储器
     */
    public LocalStore localStore;

    /**
     * 安装程序下载器
     */
    public AppDownloader appDownloader;

    /**
     * 上报用户位置信息。
     */
    private void reportLocation() {
        new LocationReporter(context).report();
    }

    /**
     * Actions are matched by exact string; an unknown or null action does nothing, and startId is
     * unused.
     */
    private void handleAction(Intent intent, int startId) {
        String action = intent.getAction();

        AppLog.debug(TAG, "onStart: Action[" + action + "]");

        if ("ACTION_SERVICE_APP_DOWNLOAD".equals(action)) { // 下载升级

            // A missing extra gives null and skips the download; a value of another type throws
            // ClassCastException, which onStartCommand catches.
            AppInfo2 appInfo = (AppInfo2) intent.getSerializableExtra("TASK_PARAMS_APPINFO");
            if (appInfo != null) {
                appDownloader.download(appInfo);
            }

        } else if ("ACTION_GETMSG".equals(action)) {

            fetchMessages();

        } else if ("com.talvilix.tordarel.android.action.CONFIG_UPDATED_NOTIFY".equals(action)) {

            configManager.handleConfigUpdated();

        } else if ("ACTION_LOCATION".equals(action)) {

            reportLocation();

        } else if ("ACTION_CRASH_MSG_UPLOAD".equals(action)) {

            uploadCrashLog();

        } else if ("ACTION_QUERY_APPVERSION".equals(action)) {

            queryAppVersion();

        }
    }

    private void uploadCrashLog() {
        CrashUploader uploader = new CrashUploader(context);
        // The upload runs on a new thread so it stays off the main thread that delivers service
        // callbacks.
        new Thread(uploader).start();
    }

    /**
     * Fetch messages.
     */
    private void fetchMessages() {
        new MessageFetcher(context).fetch();
    }

    private void queryAppVersion() {
        ServiceRequest request = RequestFactory.create("10001");
        ServiceClient client = new ServiceClient(context, "https://app.mailservice.example/ms/services");
        client.send(request, new AppVersionCallback(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android always calls onCreate before onStartCommand, so these are set before
        // handleAction reads them.
        configManager = ConfigManager.getInstance(context);
        localStore = LocalStore.getInstance(context);
        appDownloader = AppDownloader.getInstance(context);

        /**
         * 添加异常处理器。
         */
        try {
            // A failure here is only printed, so the service still starts without the crash
            // handler.
            new CrashHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        configManager.release();
        localStore.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service; getAction would throw on
        // it.
        if (null != intent) {
            try {
                // Any exception from an action is printed and swallowed, so one bad request does
                // not take down the service.
                handleAction(intent, startId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
