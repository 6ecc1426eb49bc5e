/*
 * Application subclass that holds process-wide state for a JavaScript-driven page framework: a
 * pool of preloaded script engines, a fixed table of fifteen reusable activity models, a
 * navigation stack of the models in use, and the list of live activities. onCreate sets things up
 * in order: global registration and third-party SDKs, then the model table and extension widgets,
 * then one engine built at once and five more built on a background thread. Pages take engines
 * with getJavascripetEngine, claim models with getInstance, push them with addModel and free them
 * with setUnUsed. Messages broadcast inside the app are forwarded to the script engine of the
 * newest activity.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.valvivik.MSecClient;
import com.pfpj.mobile.push.MessageMananger;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvinia.scan.decode.plugin.Decode;
import com.cyvinia.scan.identify.plugin.Identify;
import com.cyvinia.scan.manager.CyviniaManager;
import com.cyvinia.scan.plugin.Scan;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类继承自Application作为全局唯一的对象，通过getApplication()方法获取到此对象。 JSContext
 * 存放在此对象中，保证维持到APP的生命周期，避免重复加载JS文件到内存。
 *
 */
public class App extends Application {

    // **************************************javascript引擎类型****************************
    private static int javascriptEngineType;
    /**
     * Flag set from outside through setInit; nothing in this class reads it.
     */
    private boolean isInit = false;
    public boolean isShowStorageMes = false;
    public boolean state = true;

    /**
     * Push credentials used by reInitPush; registration happens only when both are non-empty.
     */
    private static String appid = "";
    private static String appKey = "";

    /**
     * Activities in the order they were passed to addActivity; the last one receives forwarded
     * broadcasts, and all of them are finished on logout.
     */
    ArrayList<Activity> activities;

    public void setMainActivity(BaseActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded by everything that follows.
        MultiDex.install(this);
    }

    public void loginOutApp() {
        // Clearing mobelList also drops the fifteen preallocated models, so no model can be
        // claimed after this point.
        stack.clear();
        mobelList.clear();
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
        // Activities are finished first, then the process is killed and the VM exited, so nothing
        // of this App instance survives a logout.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Pool of ready engines, accessed through the synchronized methods so the background filler
     * thread and UI callers don't interleave; the single add in onCreate happens before that
     * thread starts.
     */
    List<IJavascriptEngine> jsContextList;
    private BaseActivity mainActivity;

    /**
     * 存放核心JS文件的内容
     */
    public String coreJs;
    /**
     * 保存Activity的栈。
     */
    List<ActivityModel> stack;

    /**
     * 保存ActivityModel类MODEL表。
     */
    List<ActivityModel> mobelList;

    /**
     * Created lazily by addBottomSlideView, so getBottomSlideViews returns null until the first
     * view is added.
     */
    List<BottomSlideView> bottomSlideViews;

    /**
     * 全局上下文对象
     */
    private Context appContext;

    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // AppManager must know this instance before initOtherSDK runs, because that method reads
        // preferences through AppManager.getApp().
        AppManager.setApp(((App) this.getApplicationContext()));
        // appContext is assigned before initOtherSDK because the crash-report setup there passes
        // it on.
        appContext = this.getApplicationContext();
        CrashHandler.getInstance().init(appContext, this);
        ResourceManager.init(getPackageName());

        initOtherSDK();

        SharedPreferences sp = this.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so the value is on disk before startup continues.
        editor.putString("app", this.toString());
        editor.commit();
        javascriptEngineType = 3;
        /*************************** 保存和维护ActivityModel的结构 ********************************/
        mobelList = new ArrayList<ActivityModel>();
        stack = new ArrayList<ActivityModel>();
        activities = new ArrayList<>();
        /*************************** 载入用户自定义的窗口和样式 **********************************/
        ExtenedManager.loadExtendWidget();
        // Fifteen models, Activity1 to Activity15, all of type "utile" and unused; they are the
        // only models getInstance can hand out.
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity1", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity2", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity3", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity4", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity5", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity6", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity7", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity8", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity9", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity10", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity11", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity12", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity13", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity14", "utile"));
        mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys" + ".Activity15", "utile"));
        // Extension widgets were loaded just above, which matters because loadSysteLibaray
        // evaluates ExtenedManager.extendWidgetJavascript in every engine.
        jsContextList = new ArrayList<IJavascriptEngine>();
        IJavascriptEngine jscontext;

        jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jscontext);
        jsContextList.add(jscontext);
        // Together with the engine added above, the pool reaches six engines once the background
        // thread finishes.
        InitJavascriptEnginePool();
        IntentFilter filter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
        final App app = this;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                String message = intent.getStringExtra("args");
                // With no registered activity the message is dropped.
                if (app.activities.size() == 0) {
                    return;
                }
                // The receiver forwards to the most recently added activity and assumes it is a
                // BaseActivity.
                BaseActivity activity = (BaseActivity) app.activities.get(app.activities.size() - 1);
                if (activity.getJavascriptEngine() != null) {
                    EventManager.callBack(activity, "1onMsgReceive", type, message);
                }

            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered as not exported on both paths, so only broadcasts sent from inside this
            // app reach the receiver.
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // 声明初始化请求
        MSecClient.initSDK(this, false);
        // 声明探测请求
        MSecClient.startEnvDetection();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 获取Model
     */
    public ActivityModel getInstance() {
        // Returns the first unused model in table order, or null when all fifteen are claimed.
        ActivityModel model = null;
        for (int i = 0; i < mobelList.size(); i++) {
            if (!mobelList.get(i).isUsed()) {
                model = mobelList.get(i);
                break;
            }
        }
        return model;
    }

    /**
     * 获取Model
     */
    public ActivityModel getInstance(String mode) {
        ActivityModel model = null;
        for (int i = 0; i < mobelList.size(); i++) {
            // Same as getInstance() but also requires the model's type to equal mode; with the
            // table built in onCreate only "utile" can match.
            if (!mobelList.get(i).isUsed() && mode.equals(mobelList.get(i).getType())) {
                model = mobelList.get(i);
                break;
            }
        }
        return model;
    }

    /**
     * 将Model标记为未使用
     */
    public void setUnUsed(String className) {
        for (int i = 0; i < mobelList.size(); i++) {
            // Matches by class name and resets only the first match: it marks the model unused,
            // clears both URLs and removes it from the stack so it can be reused.
            if (mobelList.get(i).getClassName().equals(className)) {
                mobelList.get(i).setUsed(false);
                // 清除信息
                mobelList.get(i).setPageUrl(null);
                mobelList.get(i).setPreUrl(null);
                // 清除堆栈中的model
                stack.remove(mobelList.get(i));
                break;
            }
        }
    }

    public ActivityModel getActivityModelByPageUrl(String pageUrl) {
        // Searches the whole model table, not just the stack; an empty pageUrl returns null at
        // once.
        if (Tools.isStrEmpty(pageUrl)) {
            return null;
        }
        for (int i = 0; i < mobelList.size(); i++) {
            ActivityModel model = mobelList.get(i);
            if (pageUrl.equals(model.getPageUrl())) {
                return model;
            }
        }
        return null;
    }

    /**
     * 获取核心DSL文件
     */
    public String getCoreJs() {
        return coreJs;
    }

    public void setCoreJs(String content) {
        coreJs = content;
    }

    /**
     * 取得javascript 引擎集合类，当没有可用的引擎时重新载入一个新的实力。
     */
    public synchronized IJavascriptEngine getJavascripetEngine() {
        IJavascriptEngine jscontext = null;
        // An empty pool does not block: a new engine is built and loaded on the calling thread.
        if (jsContextList.size() == 0) {
            jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
            loadSysteLibaray(jscontext);
        } else {
            Log4j.debug("引擎数量+==" + jsContextList.size());
            // Otherwise the oldest pooled engine is removed and returned, so each pooled engine
            // goes to one caller only.
            jscontext = jsContextList.get(0);
            jsContextList.remove(0);
        }
        return jscontext;
    }

    public synchronized int getContextListSize() {
        return jsContextList.size();
    }

    public synchronized void addJsContext(IJavascriptEngine engine) {
        jsContextList.add(engine);
    }

    public void InitJavascriptEnginePool() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each engine is created, loaded with the system libraries, unlocked and only then
                // added, so callers never receive a half-loaded engine from the pool.
                for (int i = 0; i < 5; i++) {
                    long jsb = System.currentTimeMillis();
                    IJavascriptEngine jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
                    if (Log.isDebug()) {
                        Log.d("create context", (System.currentTimeMillis() - jsb) + "");
                    }
                    long lb = System.currentTimeMillis();
                    loadSysteLibaray(jscontext);
                    jscontext.releaseLocker();
                    if (Log.isDebug()) {
                        Log.d("load core", (System.currentTimeMillis() - lb) + "");
                    }
                    addJsContext(jscontext);
                }
            }
        });
        thread.start();
    }

    public void addModel(ActivityModel activityModel) {
        stack.add(activityModel);
    }

    public List<ActivityModel> getStack() {
        return stack;
    }

    public void addBottomSlideView(BottomSlideView bottomSlideView) {
        if (bottomSlideViews == null) {
            bottomSlideViews = new ArrayList<BottomSlideView>();
        }
        bottomSlideViews.add(bottomSlideView);
    }

    /**
     * May return null; see the field note on bottomSlideViews.
     */
    public List<BottomSlideView> getBottomSlideViews() {
        return bottomSlideViews;
    }

    public void setStack(List<ActivityModel> stack) {
        this.stack = stack;
    }

    /**
     * 根据url
     */
    public ActivityModel getTopActivityModelByUrl(String pageUrl) {
        // Scans from the top down and cuts the stack back to the first match, keeping the match on
        // the stack: for [A, B, C, D] and B's URL, C and D are removed, B is returned and the
        // stack becomes [A, B].
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityModel am = stack.get(i);
            if (am.getPageUrl().equals(pageUrl)) {
                ActivityModel model = stack.get(i);
                removeByIndex(i);
                return model;
            }
        }
        return null;
    }

    /**
     * 获取当前窗口的下一个打开的窗口
     */
    public ActivityModel getNextTop() {
        ActivityModel model = null;
        // Pops the top and returns the entry below it: [A, B, C] gives B and leaves [A, B]; with
        // fewer than two entries nothing is popped and null is returned.
        if (stack.size() - 2 >= 0) {
            model = stack.get(stack.size() - 2);
            stack.remove(stack.size() - 1);
        }
        return model;
    }

    /**
     * 获取栈顶的窗口
     */
    public ActivityModel getTop() {
        ActivityModel model = null;
        if (stack.size() - 1 >= 0) {
            model = stack.get(stack.size() - 1);
        }
        return model;
    }

    /**
     * 移除该索引之上的所有元素
     */
    private void removeByIndex(int index) {
        // Removes from the end down to index + 1, so the element at index stays; removing from the
        // end keeps the lower indexes valid during the loop.
        for (int i = stack.size() - 1; i > index; i--) {
            stack.remove(i);
        }
    }

    /**
     * 载入系统级库
     */
    public void loadSysteLibaray(IJavascriptEngine jsContext) {
        try {
            // Scripts run in a fixed order, utils then core then class, then extension widgets; an
            // IOException on any asset skips all the remaining scripts, extensions included.
            jsContext.evaluate(getApplicationContext().getAssets().open("js/utils.js"));
            jsContext.evaluate(getApplicationContext().getAssets().open("js/core.js"));
            jsContext.evaluate(getApplicationContext().getAssets().open("js/class.js"));
            for (String js : ExtenedManager.extendWidgetJavascript) {
                jsContext.evaluate(js);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadExtendWidget(IJavascriptEngine jsContext) {
        // Evaluates only the extension scripts, for engines that already hold the system
        // libraries.
        if (ExtenedManager.extendWidgetJavascript.size() > 0) {
            for (String js : ExtenedManager.extendWidgetJavascript) {
                jsContext.evaluate(js);
            }
        }
    }


    public void initStartJsContext() {
        IJavascriptEngine jscontext;
        // Builds three more engines in the same way as the background pool filler and adds them to
        // the pool synchronously.
        jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jscontext);
        jscontext.releaseLocker();
        addJsContext(jscontext);
        jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jscontext);
        jscontext.releaseLocker();
        addJsContext(jscontext);
        jscontext = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jscontext);
        jscontext.releaseLocker();
        addJsContext(jscontext);
    }

    public static void reInitPush(Context context) {
        // Without both credentials the failure is written to both the platform log and the app
        // log, and no registration is attempted.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appKey)) {
            android.util.Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
            Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
            return;
        }
        MiPushClient.registerPush(context, appid, appKey);
    }

    private void initDebugCyvinia() {
        try {
            // Setup errors are printed and swallowed so scanning setup can never abort application
            // startup.
            CyviniaManager.init("YOUR_CYVINIA_APP_ID", "YOUR_CYVINIA_DEBUG_LICENSE", config -> {
                config.setCodeName("YOUR_CYVINIA_DEBUG_CODE_NAME");
                config.install(Scan.Plugin);
                config.install(Decode.Plugin);
                config.install(Identify.Plugin);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCyvinia() {
        try {
            CyviniaManager.init("YOUR_CYVINIA_APP_ID", "YOUR_CYVINIA_LICENSE", config -> {
                config.setCodeName("YOUR_CYVINIA_CODE_NAME");
                config.install(Scan.Plugin);
                config.install(Decode.Plugin);
                config.install(Identify.Plugin);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initOtherSDK() {
        boolean isFirstOpenApp = true;
        // The stored preference is a JSON object whose "value" field holds the flag; an empty
        // preference leaves value empty.
        String value = AppManager.getApp().getApplicationContext().getSharedPreferences("appPrivacyAgreement", Context.MODE_PRIVATE).getString("isFirstOpenApp", "");
        if (!TextUtils.isEmpty(value)) {
            JSONObject object = JSON.parseObject(value);
            value = object.getString("value");
        }
        // Only for this package is the stored flag checked: any value other than "true" sets
        // isFirstOpenApp to false and the early return below skips crash reporting, statistics and
        // push; other packages always continue.
        if (TextUtils.equals("com.talvilix.tordarel.android", getPackageName())) {
            if (TextUtils.equals(value, "true")) {
                isFirstOpenApp = true;
            } else {
                isFirstOpenApp = false;
            }
        }

        if (TextUtils.equals("com.talvilix.tordarel.android", getPackageName()) && !isFirstOpenApp) {
            return;
        }

        //bugly
        try {
            // Any exception, for example when the manifest carries no meta-data bundle, is printed
            // and startup carries on without crash reporting.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appId = applicationInfo.metaData.get("BUGLY_APPID") + "";
            if (!Tools.isStrEmpty(appId)) {
                CrashReport.initCrashReport(appContext, appId,
                        false); // 初始化SDK
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 统计
        StatService.start(this);
        //push debug mode and cyvinia
        if (TextUtils.equals("com.talvilix.tordarel.android", getPackageName())) {
            MessageMananger.setDebugMode(false);
            initCyvinia();
        } else {
            MessageMananger.setDebugMode(true);
            initDebugCyvinia();
        }
        // push
        MessageMananger.getInstance().init(this);

    }

    public BaseActivity getMainActivity() {
        return mainActivity;
    }
}
