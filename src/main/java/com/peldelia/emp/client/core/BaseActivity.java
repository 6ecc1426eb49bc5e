/*
 * Hosts one script-described page inside an Android activity and turns it into native widgets.
 * onCreate applies orientation and window flags, registers broadcast receivers and binds a
 * JavaScript engine taken from App. loadPage then evaluates the page script, whose calls build
 * widget models through createUIModel into the objects map keyed by modelId. Navigation methods
 * start the activity class named by App's ActivityModel, pass jsUrl and jsonData extras, and
 * append page-visit records to the baseCapacityBridge list that requestPageStatisParam uploads.
 * Lifecycle, key, configuration and activity-result callbacks reach script handlers through
 * EventManager.callBack with "1"-prefixed names, and onDestroy unregisters receivers and hands the
 * engine back to App.
 */
package com.peldelia.emp.client.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack;
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView;
import com.pfpj.mobile.push.PushSharePref;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.ModelFactory;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.bridge.PluginBridge;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.SoftInputMethodObserver;
import com.peldelia.emp.client.uitl.SoftKeyBoardListener;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;
import com.peldelia.emp.client.uitl.debug.DebugManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.wbtech.ums.UmsAgent;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * ActivityAndroid原生Activity的封装，在Activity的基础上实现模型的业务逻辑的组合
 * JavaScript引擎与原生开发相结合的技术
 *
 */
public class BaseActivity extends Activity implements IEventListener {

	/**
	 * Transition names matched by changeAnimation with a case-sensitive equals. goTo lowercases
	 * its argument before matching, but the goBack variants pass the name through unchanged.
	 */
	public static final String ANIMATION_SLIDELEFT = "slideleft";
	public static final String ANIMATION_SLIDERIGHT = "slideright";
	public static final String ANIMATION_SLIDEUP = "slideup";
	public static final String ANIMATION_SLIDEDOWN = "slidedown";
	public static final String ANIMATION_ZOOM = "zoom";
	public static final String ANIMATION_FADE = "fade";
	/**
	 * Request code for the WebView file chooser; onActivityResult sends results with this code to
	 * uploadMessageAboveL.
	 */
	public static final int FILE_CHOOSER_RESULT_CODE = 10025;

	/**
	 * Raw jsonData extra of the loaded page; getPYParams returns it (or "{}" when null), and
	 * fireOnLoadEvent and refresh reuse it.
	 */
	protected String params = null;
	/**
	 * Whether params was originally an object rather than plain text; it is forwarded as the
	 * paramIsObject extra and to JsonUtil.dealCallBackData.
	 */
	protected boolean paramIsObject = false;
	protected App app = null;
	public LinearLayout ll_main = null;
	/**
	 * Shared by every instance: true during the 2000 ms window after a first back press on the
	 * last stack entry, during which a second press exits.
	 */
	private static boolean isExit = false;
	protected LocalActivityManager mactivityGroup = null;
	protected Map<String, IModel> objects = null;
	/**
	 * Any message it receives resets isExit; exit() posts one with a 2000 ms delay.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * jsUrl of the loaded page; navigation sends it as prePage and derives lastPageId from it.
	 */
	private String page = null;
	/**
	 * Activity model class name from the "model" extra; goTo tests its suffix, and refresh and
	 * onDestroy pass it to app.setUnUsed.
	 */
	protected String model = null;

	protected DebugManager debugManager = null;

	/**
	 * Registered with AppManager in loadPage and onNewIntent, so refresh messages reach the page
	 * that most recently loaded or received an intent.
	 */
	protected Handler refreshHand = new RefreshHandler();
	/**
	 * Written by the worker thread in debug() and polled by the calling thread; volatile makes the
	 * write visible to the polling loop.
	 */
	volatile JSONObject rv = null;
	/**
	 * Named helpers looked up by key, such as "videoPlayer" in onConfigurationChanged and
	 * "downfile" in onDestroy.
	 */
	protected Map<String, Object> functions;
	/**
	 * 断网离线标记
	 */
	public static String netWorkType = "";
	BroadcastReceiver receiver;
	BroadcastReceiver screenReceiver;
	boolean isRecreate = false;

	/**
	 * Included file URLs recorded by saveIncludeFile; RefreshHandler and sendBroadRefresh act only
	 * on URLs present here.
	 */
	private ArrayList<String> allUrls = new ArrayList<String>();
	/**
	 * The jsUrl suffix from "/src" on, set in loadPage; saveIncludeFile records it as the parent
	 * of each included file.
	 */
	private String parentUrl = "";
	/**
	 * Maps each included URL to the distinct parent page URLs that included it.
	 */
	private HashMap<String, ArrayList<String>> parentUrls = new HashMap<String, ArrayList<String>>();

	/**
	 * Registers an include against the current parentUrl without duplicates. Example: with
	 * parentUrl "/src/a.js", saving "/src/inc.js" twice leaves allUrls holding it once and
	 * parentUrls as {"/src/inc.js": ["/src/a.js"]}.
	 */
	public void saveIncludeFile(String url)
	{
		if(!allUrls.contains(url))
		{
			allUrls.add(url);
		}

		if(parentUrls.containsKey(url))
		{
			ArrayList<String> pUrls=parentUrls.get(url);
			if(!pUrls.contains(parentUrl))
			{
				pUrls.add(parentUrl);
			}
		}
		else
		{
			ArrayList<String> pUrls=new ArrayList<String>();
			pUrls.add(parentUrl);
			parentUrls.put(url, pUrls);
		}
	}

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	/**
	 * @return allUrls
	 */
	public ArrayList<String> getAllUrls() {
		return allUrls;
	}

	/**
	 * Extra receivers owned by this page; onDestroy unregisters every entry.
	 */
	public ArrayList<BroadcastReceiver> getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(ArrayList<BroadcastReceiver> receiverList) {
		this.receiverList = receiverList;
	}

	/**
	 * True from onResume until the next onPause or onStop.
	 */
	public boolean selfIsActivity = true;

	/**
	 * Calls the overload with -1 so the default activity_main layout is used. storedState is
	 * assigned only after that call, so it is still null during the first setup pass. Registering
	 * with EffectEventDriver lets finishEvent rerun this method later with the stored bundle.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onCreate(savedInstanceState, -1);
		this.storedState = savedInstanceState;

		EffectEventDriver.registListener(this);
	}

	/**
	 * Lets subclasses reach Activity.onCreate directly without the page setup done by this class.
	 */
	protected void doSuperCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * containerRes below zero selects the activity_main layout, otherwise it is used as the layout
	 * id. A NullPointerException anywhere in the try block takes the catch path, which shows the
	 * default layout, starts StartUpActivity, finishes this activity and returns before the
	 * keyboard listener, page load and onLoad event are set up.
	 */
	protected void onCreate(Bundle savedInstanceState, int containerRes) {
		/*
		使用app对象时空指针判空
		 */
		try {
			//父类对象初始化，在子类使用app对象时空指针判空

			app = (App) getApplication();
			Intent intent = getIntent();
			//页面横竖屏样式
			String appOrient = ConfigManager.getClientConfig().getOrientation();
			// A non-empty "orientation" extra overrides the client-config orientation for this
			// page only.
			if (!(intent.getStringExtra("orientation") == null)&& !intent.getStringExtra("orientation").equals("")){
				appOrient = intent.getStringExtra("orientation");
			}
			if ("horizontal".equals(appOrient)) {
				// An orientation is forced only when none has been requested yet, and isRecreate
				// then records that it was forced.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					isRecreate = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
				}
			} else if ("vertical".equals(appOrient)) {
				if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
					isRecreate = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
				}
			}



			// Forwards in-app message broadcasts to the script handler "1onMsgReceive" with the
			// type and args extras.
			IntentFilter filter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String msgType = intent.getStringExtra("type");
					String msgInfo = intent.getStringExtra("args");

					EventManager.callBack(BaseActivity.this, "1onMsgReceive", msgType, msgInfo);

				}
			};

			// The export flag exists from API 33. Leaving it out lets broadcasts from other apps
			// reach this receiver, so below 33 ContextCompat guards it with the app's own permission.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}

			// flag holds the last reported state (1 on, -1 off, 2 user present), so a repeated
			// action fires its script event only once. Example: ON, ON, OFF delivers 1onScreenOn
			// once and then 1onScreenOff.
			screenReceiver = new BroadcastReceiver() {
				private int flag = 0;
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (Intent.ACTION_SCREEN_ON.equals(action)) {
						if(flag != 1){
							flag = 1;
							EventManager.callBack(BaseActivity.this, "1onScreenOn", "");
						}
					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						if(flag != -1){
							flag = -1;
							EventManager.callBack(BaseActivity.this, "1onScreenOff", "");
						}
					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
						if(flag != 2){
							flag = 2;
							EventManager.callBack(BaseActivity.this, "1onUserPresent", "");
						}
					}
				}
			};

			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);
			// This receiver and the message receiver are both unregistered in onDestroy.
			registerReceiver(screenReceiver, screenFilter);

			// Reached on every path through the try block, including after the orientation
			// branches above have already called super.onCreate.
			super.onCreate(savedInstanceState);
			if (containerRes < 0) {
				setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
			} else {
				setContentView(containerRes);
			}

			functions = new HashMap<String, Object>();
			// Hosts embedded child activities; dispatchCreate passes the saved state, and
			// onDestroy ends them with dispatchDestroy.
			mactivityGroup = new LocalActivityManager(this, true);
			mactivityGroup.dispatchCreate(savedInstanceState);

			// The page's rendered root widget is placed into this container by createPageOnStart,
			// so the layout must contain an ll_main LinearLayout.
			ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_main"));

			// Created before the page script runs so that models can register here; the linked map
			// keeps them in creation order.
			objects = new LinkedHashMap<String, IModel>();
			initJsContext();

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			String showStatusBar = ConfigManager.getClientConfig().getShowStatusBar();

			// The config value "false" hides the status bar by making the window fullscreen.
			if ("false".equals(showStatusBar)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			String immersiveStatusBar = ConfigManager.getClientConfig().getImmersiveStatusBar();

			// Immersive mode is on when either the client config says "true" or the page was
			// opened with immersiveStatusBar, and only from API 19.
			if ((("true".equals(immersiveStatusBar)) || (intent.getBooleanExtra("immersiveStatusBar", false))) && (Build.VERSION.SDK_INT >= 19)) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//设置透明导航栏
			}
		}catch (NullPointerException e) {
			super.onCreate(savedInstanceState);
			setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
			ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_main"));
			if (app==null){
				app = (App) getApplication();
			}
			startActivity(new Intent(getApplicationContext(),StartUpActivity.class));
			this.finish();
			return;
		}

		// Keyboard visibility changes become the script events 1onKeyboardShow and
		// 1onKeyboardHide; the reported height is not passed on.
		SoftKeyBoardListener.setListener(BaseActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				EventManager.callBack(BaseActivity.this, "1onKeyboardShow", "");
			}
			@Override
			public void keyBoardHide(int height) {
				EventManager.callBack(BaseActivity.this, "1onKeyboardHide", "");
			}
		});
		// The page script is evaluated before 1onLoad is fired, and the statistics check runs
		// last.
		loadPage();
		fireOnLoadEvent();
		requestPageStatisParam();

	}
	/**
	 * Uploads buffered page-visit records once their count reaches the bridge's threshold.
	 * Example: with threshold 10 and 10 records, one thread posts
	 * {"commonParam":…,"pagesParam":[…]} as JSON to getStatisUrlStr. The list is cleared only on
	 * HTTP 200 with retCode "1", so any other outcome keeps the records for the next check.
	 */
	private void requestPageStatisParam() {
		final BaseCapacityBridge bridge =(BaseCapacityBridge)EmpBridgeManager.getBridge(this, "baseCapacityBridge");
		if (bridge.getPagesArr().size() >= bridge.getStatisUploadNum()) {

			new Thread() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = null;
					int code;
					try {
						HttpPost httpPost = new HttpPost(bridge.getStatisUrlStr());
						httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
						com.alibaba.fastjson.JSONObject staisObj = new com.alibaba.fastjson.JSONObject();
						staisObj.put("commonParam", bridge.getStatisParameter());
						staisObj.put("pagesParam", bridge.getPagesArr());
						StringEntity entity = new StringEntity(staisObj.toString(), "UTF8");
						httpPost.setEntity(entity);
						response = client.execute(httpPost);
						code = response.getStatusLine().getStatusCode();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					try {
						if (code == 200) {
							String result = EntityUtils.toString(response.getEntity());
							com.alibaba.fastjson.JSONObject resultObj = com.alibaba.fastjson.JSONObject.parseObject(result);
							// retCode must equal the string "1"; any other value keeps the
							// records.
							if(resultObj.get("retCode").equals("1")){
								bridge.getPagesArr().clear();
							}
						}
					} catch (Exception e) {
					}
				}
			}.start();

		}
	}

	/**
	 * Builds the model tree from uijson, renders it into native views and makes its root widget
	 * fill ll_main. Only the first existing child of ll_main is removed, so a rebuild replaces a
	 * single previous page view.
	 */
	public void createPageOnStart(com.alibaba.fastjson.JSONObject uijson) {
		// 创建ui模型
		INativeUIModel uiModel = createUIModel(uijson);
		uiModel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		));
		DebugLog.timestamp("end ui model create");
		// 将模型生成bprMobileClient控件
		uiModel.render();
		DebugLog.timestamp("end native obj create");
		if (uiModel != null && uiModel.getNativeWidget() != null) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT
			);
			uiModel.getNativeWidget().setLayoutParams(params);

			//先脱离
			if(ll_main.getChildCount() > 0){
				View removeView = ll_main.getChildAt(0);
				ll_main.removeView(removeView);
				ll_main.addView(uiModel.getNativeWidget());
			}
			else{
				ll_main.addView(uiModel.getNativeWidget());
			}

			DebugLog.timestamp("end native obj render");
		}
	}

	/**
	 * 创建用户模型操作对象<br/>
	 * 输入：<div>
	 * <code>{'modelId':'id1','content':{'constructionInfo':{'model':'BPRContainer','id':'div1357272422'},
		 'layout':'HBox','hAlign':'center','vAlign':'middle','width':'99%','height':'120'}}</code>
	 * </div>
	 *
	 * @param json	客户端模型容器
	 * @return		客户端原生容器对象
	 */
	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject json) {
		// Passing no container makes the JSON node the root of the tree.
		return createUIModel(json, null);
	}

	/**
	 * Same as createUIModel, but also indexes widgets by their "tag" in widget and groups them by
	 * "adapterTag" in adapterWidget. Returns null for null JSON or an unreadable modelId,
	 * otherwise the root model as stored in objects.
	 */
	public INativeUIModel createListviewUIModel(com.alibaba.fastjson.JSONObject json, BaseContainerUIModel container,HashMap<String, BaseWidgetModel> widget,HashMap<String, ArrayList<BaseWidgetModel>> adapterWidget) {
		if (json == null) {
			return null;
		}
		String modelId;
		try {
			modelId = json.getString("modelId");
		} catch (JSONException e) {
			return null;
		}
		createListviewNativeObjects(json, container,widget,adapterWidget);
		// modelId + "" turns a missing id into the key "null".
		return (INativeUIModel) objects.get(modelId + "");
	}
	
	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject json, BaseContainerUIModel container) {
		if (json == null) {
			return null;
		}
		String modelId;
		try {
			modelId = json.getString("modelId");
		} catch (JSONException e) {
			return null;
		}
		createNativeObjects(json, container);
		return (INativeUIModel) objects.get(modelId + "");
	}
	/**
	 * Depth-first build: each node's model is added to its parent container, then each child is
	 * built with this model as container. A node without "children" yields null here and the
	 * resulting exception is swallowed, which ends the recursion at leaves. A failure inside one
	 * child stays inside that child's call, so its siblings are still built.
	 */
	private void createListviewNativeObjects(com.alibaba.fastjson.JSONObject json, BaseContainerUIModel container,HashMap<String, BaseWidgetModel> widget,HashMap<String, ArrayList<BaseWidgetModel>> adapterWidget) {

		try {
			IModel model = createListviewNativeObject(json,widget,adapterWidget);

			if (container != null) {
				container.add((BaseWidgetModel)model);
			}
			JSONArray children = json.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject child = children.getJSONObject(i);
				this.createListviewNativeObjects(child, (BaseContainerUIModel)model,widget,adapterWidget);
			}
		} catch (Exception e) {
		} 
	}

	/**
	 * Creates one model through ModelFactory, applies the whole "content" object as properties and
	 * registers it in objects. Example: content {"tag":"title","adapterTag":"row"} stores the
	 * widget under "title" in widget, where a later equal tag overwrites it, and appends it to the
	 * "row" list in adapterWidget, which accumulates.
	 */
	public IModel createListviewNativeObject(com.alibaba.fastjson.JSONObject json,HashMap<String, BaseWidgetModel> widget,HashMap<String, ArrayList<BaseWidgetModel>> adapterWidget) {
		IModel model = null;
		try {
			
			String modelId = json.getString("modelId");
			com.alibaba.fastjson.JSONObject content = json.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructionInfo = content.getJSONObject("constructionInfo");
			model = ModelFactory.createObject(this, constructionInfo);
			model.setProperties(content);
			model.setModelId(modelId);
			//获取 tag 
			String contentStr = JsonUtil.getJsonString(json, "content");
			com.alibaba.fastjson.JSONObject contentObj = com.alibaba.fastjson.JSONObject.parseObject(contentStr);
			String tagValude = JsonUtil.getJsonString(contentObj, "tag");
			String adapterTag = JsonUtil.getJsonString(contentObj, "adapterTag");
			if(model instanceof BaseWidgetModel){
				if (!Tools.isStrEmpty(tagValude)) {
					model.setTag(tagValude);
					widget.put(tagValude, (BaseWidgetModel)model);
				}
			}
			if (model instanceof BaseWidgetModel) {
				if (!Tools.isStrEmpty(adapterTag)) {
					ArrayList<BaseWidgetModel> list = adapterWidget.get(adapterTag);
					if (list == null) {
						list = new ArrayList<BaseWidgetModel>();
					}
					list.add((BaseWidgetModel)model);
					adapterWidget.put(adapterTag, list);
				}
			}
			// A duplicate modelId replaces the earlier model in objects.
			objects.put(modelId, model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
	
	private void createNativeObjects(com.alibaba.fastjson.JSONObject json, BaseContainerUIModel container) {

		try {
			IModel model = createNativeObject(json);

			if (container != null) {
				container.add((BaseWidgetModel)model);
			}
			JSONArray children = json.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject child = children.getJSONObject(i);
				this.createNativeObjects(child, (BaseContainerUIModel)model);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only JSONException is caught here, and the method then returns null or a partly set model;
	 * other exceptions reach createNativeObjects, which swallows them for that subtree.
	 */
	public IModel createNativeObject(com.alibaba.fastjson.JSONObject json) {
		IModel model = null;
		try {
			String modelId = json.getString("modelId");
			com.alibaba.fastjson.JSONObject content = json.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructionInfo = content.getJSONObject("constructionInfo");
			model = ModelFactory.createObject(this, constructionInfo);
			model.setProperties(content);
			model.setModelId(modelId);
			objects.put(modelId, model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 执行web端javascript引擎级写入的的对象上的方法
	 * @param jsId	javascript对象id
	 * @param args	{"method":"","value":""}
	 * @return
	 */
	public String fireModelMethod(String jsId, String args) {

		IModel temp = objects.get(jsId);
		com.alibaba.fastjson.JSONObject jsonStr = com.alibaba.fastjson.JSONObject.parseObject(args);
		String method = jsonStr.getString("method");
		String params = jsonStr.getString("value");
		if (temp == null) {
			return "";
		} else {
			return ClassUtil.fireObjectMethod(temp, method, params);
		}

	}

	/**
	 * 刷新页面<br/>
	 */
	public void refresh(String url, String params) {

		if (url == null) {
			return;
		}
		App app = (App)getApplicationContext();
		AppManager.setApp(app);
		ActivityModel model = app.getInstance();//获取当前页面的activity资源
		if (model != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), model.getClassName());
			intent.putExtra("jsonData", params);//获取/设置　传递的数据
			intent.putExtra("jsUrl", url);
			intent.putExtra("prePage", page);
			intent.putExtra("paramIsObject", paramIsObject);//保存原始的参数是对象还是字符串
			intent.putExtra("model", model.getClassName());

			model.setUsed(true);
			model.setPageUrl(url);
			model.setPreUrl(page);

			startActivity(intent);
			changeAnimation(ANIMATION_SLIDELEFT);

			// The model of this activity is marked unused before the new model is pushed and this
			// activity finishes.
			app.setUnUsed(this.model);

			app.getStack().add(model);

			finish();
		}
	}

	/**
	 * 页面跳转<br/>
	 */

	public void goTo(String url, String params, boolean closeTag, String animation, String orientation,
						boolean paramIsObject, boolean immeStatusBar){

		Log4j.debug("跳转页面："+url+">>>>>>>>>>>>>数据："+params);

		// When the stack is empty and this model's name ends with "Activity1", an extra used
		// instance is pushed first, leaving an entry beneath the page being opened.
		if ((this.app.getStack().size() == 0) && (this.model.endsWith("Activity1")))
		{
			ActivityModel temp = app.getInstance();//获取当前页面的activity资源
			temp.setUsed(true);
			app.addModel(temp);
		}

		App app = getApp();
		AppManager.setApp(app);
		ActivityModel model = app.getInstance();//获取当前页面的activity资源
		if (model != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), model.getClassName());
			intent.putExtra("jsonData", params);//获取/设置　传递的数据
			intent.putExtra("jsUrl", url);
			intent.putExtra("prePage", page);
			intent.putExtra("paramIsObject", paramIsObject);//保存原始的参数是对象还是字符串
			intent.putExtra("model", model.getClassName());
			intent.putExtra("orientation", orientation);
			intent.putExtra("immersiveStatusBar", immeStatusBar);
			model.setUsed(true);
			model.setPageUrl(url);
			model.setPreUrl(page);
			// Visit ids keep the text after the first "src", drop "_emp__" and, since replaceAll
			// takes a regex, replace any character followed by "js" with ".html". Example:
			// "/data/src/_emp__home.js" becomes "/home.html". Both URLs must contain "src", or
			// index 1 does not exist.
			if(url != null && url != ""){//防止向上翻页参数携带异常
				com.alibaba.fastjson.JSONObject pageParamObj = new com.alibaba.fastjson.JSONObject();
				if(page != null){
					pageParamObj.put("lastPageId", page.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
				}else{
					pageParamObj.put("lastPageId", page);
				}
				pageParamObj.put("pageId", url.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
				// Non-JSON params are wrapped as {"defaultKey": params}.
				if(isJSON(params)){
					pageParamObj.put("appPageParam", com.alibaba.fastjson.JSONObject.parseObject(params));
				}else{
					com.alibaba.fastjson.JSONObject paramObj = new com.alibaba.fastjson.JSONObject();
					paramObj.put("defaultKey", params);
					pageParamObj.put("appPageParam", paramObj);
				}

				pageParamObj.put("bhvTime", System.currentTimeMillis());
				BaseCapacityBridge bridge =(BaseCapacityBridge)EmpBridgeManager.getBridge(this, "baseCapacityBridge");
				bridge.pagesArr.add(pageParamObj);
			}
			if (closeTag) {
				app.getStack().remove(app.getStack().size() - 1);
			}
			app.addModel(model);
			startActivity(intent);
			changeAnimation(animation.toLowerCase());
			if (closeTag) {
				finish();
			}
		}
	}

	/**
	 * Unknown names, including null, leave the default window transition in place.
	 */
	private void changeAnimation(String animation) {
		if (ANIMATION_SLIDELEFT.equals(animation)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_left_in"),
					ResourceUtil.getAnimId(this, "push_left_out"));
		} else if (ANIMATION_SLIDERIGHT.equals(animation)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_right_in"),
					ResourceUtil.getAnimId(this, "push_right_out"));
		} else if (ANIMATION_SLIDEUP.equals(animation)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_up_in"),
					ResourceUtil.getAnimId(this, "push_up_out"));
		} else if (ANIMATION_SLIDEDOWN.equals(animation)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_down_in"),
					ResourceUtil.getAnimId(this, "push_down_out"));
		} else if(ANIMATION_FADE.equals(animation)){
			overridePendingTransition(ResourceUtil.getAnimId(this, "fade_in"),
					ResourceUtil.getAnimId(this, "fade_out"));
		}else if (ANIMATION_ZOOM.equals(animation)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "zoom_in"),
					ResourceUtil.getAnimId(this, "zoom_out"));
		}
	}

	/**
	 * Back on a single-entry stack goes through exit(), and back on any other stack is forwarded
	 * to the page script. Volume keys adjust the music stream with UI and sound feedback. The
	 * method always returns true, so no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (app.getStack().size() == 1) {
				//如果当前已经是在首页,则判断点击退出
				exit();
			} else {
				pressBackKey();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioMgr.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioMgr.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		return true;
	}

	/**
	 * The first press shows a toast and arms isExit for 2000 ms; a second press within that window
	 * clears the main activity and runs the default back behaviour.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			AppManager.getApp().setMainActivity(null);
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * clearContextCache installs the script-side default for this event, which goes back unless a
	 * 1onPressBackKey handler returns true.
	 */
	public void pressBackKey() {
		EventManager.callBack(this, "1onPressBackKeySystem", "");
	}

	/**
	 * 获取上一页面<br/>
	 */
	public void goBack(String arg, String animation, boolean paramIsObject) {

		ActivityModel model = app.getNextTop();
		
		if (model == null)
		{
			this.finish();
			return;
		}
			
		InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imManager!=null){
			try{
				// getCurrentFocus can be null, and the resulting exception is swallowed with the
				// others.
				imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}catch(Exception e){
				//部分手机没有输入状态，捕获异常处理
			}
		}
		com.alibaba.fastjson.JSONObject pageParamObj = new com.alibaba.fastjson.JSONObject();
		if(page != null){
			pageParamObj.put("lastPageId", page.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
		}else{
			pageParamObj.put("lastPageId", page);
		}
		// The target page URL must contain "src" for the visit id; see goTo for the
		// transformation.
		pageParamObj.put("pageId", model.getPageUrl().split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
		if(isJSON(arg)){
			pageParamObj.put("appPageParam", com.alibaba.fastjson.JSONObject.parseObject(arg));
		}else{
			com.alibaba.fastjson.JSONObject paramObj = new com.alibaba.fastjson.JSONObject();
			paramObj.put("defaultKey", arg);
			pageParamObj.put("appPageParam", paramObj);
		}
		pageParamObj.put("bhvTime", System.currentTimeMillis());
		BaseCapacityBridge bridge =(BaseCapacityBridge)EmpBridgeManager.getBridge(this, "baseCapacityBridge");
		bridge.pagesArr.add(pageParamObj);

		PluginBridge pluginBridge =(PluginBridge)EmpBridgeManager.getBridge(this, "PluginBridge");
		LoginCallBack loginCallBack = pluginBridge.loginCallBack;
		String prePageUrl = model.getPageUrl();
		if(prePageUrl != null && (prePageUrl.endsWith("index.js") || prePageUrl.endsWith("index.htmlx")) && loginCallBack != null){
			loginCallBack.onSuccess();
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClassName(getApplication(), model.getClassName());
			intent.putExtra("jsonData", arg);
			intent.putExtra("jsUrl", model.getPageUrl());
			intent.putExtra("paramIsObject", paramIsObject);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		}


		changeAnimation(animation);
	}

	/**
	 * 获取上一页面，并设置预回显参数
	 */
	@SuppressWarnings("deprecation")
	public void goBack(String url, String arg, String animation, boolean paramIsObject) {
		if(url != null && !url.equals("undefined") && !"".equals(url)){//防止向上翻页参数携带异常
			com.alibaba.fastjson.JSONObject pageParamObj = new com.alibaba.fastjson.JSONObject();
			if(page != null){
				pageParamObj.put("lastPageId", page.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
			}else{
				pageParamObj.put("lastPageId", page);
			}
			pageParamObj.put("pageId", url.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
			if(isJSON(arg)){
				pageParamObj.put("appPageParam", com.alibaba.fastjson.JSONObject.parseObject(arg));
			}else{
				com.alibaba.fastjson.JSONObject paramObj = new com.alibaba.fastjson.JSONObject();
				paramObj.put("defaultKey", arg);
				pageParamObj.put("appPageParam", paramObj);
			}
			pageParamObj.put("bhvTime", System.currentTimeMillis());
			BaseCapacityBridge bridge =(BaseCapacityBridge)EmpBridgeManager.getBridge(this, "baseCapacityBridge");
			bridge.pagesArr.add(pageParamObj);
		}
		if (getParent() instanceof BaseGroupActivity) {
			((BaseGroupActivity) getParent()).goBack(url, arg,paramIsObject);
		} else {
			ActivityModel model = null;
			if (url != null && !url.equals("undefined") && !"".equals(url)) {
				model = getApp().getTopActivityModelByUrl(getReallyPage(url));
			} else {
				goBack(arg, animation, paramIsObject);
				return;
			}
			if (model == null)
				return;
			InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imManager!=null){
				try{
					imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}catch(Exception e){
					//部分手机没有输入状态，捕获异常处理
				}
			}
			Intent intent = new Intent();
			intent.setClassName(getApplication(), model.getClassName());
			intent.putExtra("jsonData", arg);
			intent.putExtra("jsUrl", getReallyPage(url));
			intent.putExtra("paramIsObject", paramIsObject);
			startActivity(intent);
			changeAnimation(animation);
		}
	}

	/**
	 * Delivers a returning page's data to the script as 1onBack, with missing jsonData treated as
	 * "{}". Re-registering refreshHand points refresh messages at this page again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String params = intent.getStringExtra("jsonData");
		if (params == null) {
			params = "{}";
		}    
		boolean paramIsObject = intent.getBooleanExtra("paramIsObject", false);
		AppManager.setHandel(refreshHand);

		try {
			fireOnBackEvent(params, paramIsObject);
		} catch (NullPointerException ignore) {
			Log.e("------","异常异常异常");
		}
	}

	/**
	 * page.setOrientation 方法绑定目标方法
	 * @param pPageOriention
	 */
	public void  setPageOrientation(String pPageOriention){
		int isLocked = 0;
		try {
			isLocked=Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		//系统级锁定了竖屏后不响应横竖屏的设置
		if(isLocked==0){
			return;
		}
		if(pPageOriention == null || pPageOriention.trim().equals("")){
			String appOrient = ConfigManager.getClientConfig().getOrientation();
			if("horizontal".equals(appOrient)){
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if("vertical".equals(appOrient)){
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return;
		}
		int oriention = Integer.parseInt(pPageOriention);
		if(oriention == 0){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else if(oriention == 1){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(oriention == 2){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else if((oriention >= -1)&&(oriention <= 14)){
			setRequestedOrientation(oriention);
		}
	}

	/**
	 * page.getScreenOrientation 方法绑定执行方法
	 * @return
	 */
	public String  getPageOrientation(){
		int activityRotation = getRequestedOrientation();
		String orientation = getOrientation(activityRotation);
		return orientation;
	}
	/**
	 * 将Activity的方向值归为 0(不限定)、1(竖屏)、2(横屏)，其他值原样返回
	 * @return
	 */
	private String  getOrientation(int num){
		int res = num;
		if(num==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || num==ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR ||
				num==ActivityInfo.SCREEN_ORIENTATION_SENSOR || num==ActivityInfo.SCREEN_ORIENTATION_FULL_USER ||
				num==ActivityInfo.SCREEN_ORIENTATION_USER)
		    res = 0;
		else if(num==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || num==ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| num==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE|| num==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
		   res = 2;
		else if(num==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || num==ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
				|| num==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT|| num==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
		   res = 1;

		return  res+"";
	}

	/**
	 * Reports orientation changes to the script as 1onPageOrientationChanged with
	 * targetOrientation (Configuration value), appScreenOrientation (2 horizontal, 1 vertical, 0
	 * otherwise) and systemGravityLocked, which is false only when auto-rotate reads 1. Portrait
	 * clears fullscreen and landscape sets it, whatever the showStatusBar setting, and a
	 * registered videoPlayer gets 0 or 1 to match.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = 0;
		String appOrient = ConfigManager.getClientConfig().getOrientation();
		VideoPlayer myVideo = (VideoPlayer)getFunctions().get("videoPlayer");
		if (!(appOrient == null) && !appOrient.trim().equals("")) {
			if ("horizontal".equals(appOrient.trim())) {
				orientation = 2;
			} else if("vertical".equals(appOrient.trim())) {
				orientation = 1;
			}
		}

		int isLocked = 0;
		try {
			isLocked=Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();

		object.put("targetOrientation", newConfig.orientation);
		object.put("appScreenOrientation", orientation);
		//systemGravityLocked为true代表系统锁定了竖屏，不能开启横屏呢
		if(isLocked == 1){
			object.put("systemGravityLocked", false);
		}else{
			object.put("systemGravityLocked", true);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
			if(myVideo!=null){
				myVideo.setOrientation(0);
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
			if(myVideo!=null){
				myVideo.setOrientation(1);
			}
		}
		EventManager.callBack(this, "1onPageOrientationChanged", EventManager.getArgs(object));
	}

	/**
	 * Releases page resources in order: receivers, child activities, then the engine, which gets
	 * the system library loaded, its bridge intervals cleared and released, is unbound and handed
	 * back to the same App that initJsContext took it from. A NullPointerException stops the rest
	 * of the try block and is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoftInputMethodObserver.removeOberver(this);
		
		try {
			app.setUnUsed(this.model);

			objects = null;

			if (receiver != null) {
				unregisterReceiver(receiver);
			}

			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}

			// Each entry must still be registered, because unregisterReceiver throws
			// IllegalArgumentException otherwise and only NullPointerException is caught here.
			for (int i = 0; i < receiverList.size(); i++) {
				unregisterReceiver(receiverList.get(i));
			}

			if(mactivityGroup!=null){
				mactivityGroup.dispatchDestroy(isFinishing());
			}

			app.loadSysteLibaray(javascriptEngine);
			getEmpBridge().clearAllInterval();
			getEmpBridge().release();
			javascriptEngine.unbind();
			app.addJsContext(javascriptEngine);

			// Only a page that used the "downfile" helper unregisters the download receipt
			// receiver and resets the singleton.
			if (getFunctions().containsKey("downfile")) {
				unregisterReceiver(DownFileManagerBridge.getInstance(this).fileReceiptBroadCast);
				DownFileManagerBridge.setNULL();
			}
			//添加activity关闭广播
			Intent intent = new Intent("activityEvent");
			// Paired with the onResume and onPause broadcasts so listeners can follow page
			// lifecycle through "activityEvent".
			intent.putExtra("eventType", "onDestroy");
			sendBroadcast(intent);

			/*
			对于页面中背景资源的回收
			 */
			if(objects!=null){ // 回收当前页面正在使用的图片
				for (String key:objects.keySet()) {
					if (objects.get(key) instanceof BaseWidgetModel){
						BaseWidgetModel widget = (BaseWidgetModel) objects.get(key);
						if (widget.getNativeWidget().getBackground() instanceof BitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable) widget.getNativeWidget().getBackground();
							if(bd!=null&&!bd.getBitmap().isRecycled()) {
								// Clearing the background before recycling keeps the view from
								// drawing a recycled bitmap.
								widget.getNativeWidget().setBackgroundResource(0);//先置空,否则view还会持有
								bd.setCallback(null);
								bd.getBitmap().recycle();//回收内存图片资源
							}
						}
					}
				}
				System.gc();
			}
		}catch (NullPointerException e){
			Log4j.debug(e);
		}
		// These run outside the try block, so they happen even when the cleanup above stopped
		// early.
		listviewLabelStyle = null;

		if(bottomSlideView != null){
			bottomSlideView.hide();
			bottomSlideView = null;
		}
		System.gc();
	}

	/**
	 * 打开下一页面，并将其加入页面栈
	 * @param url　下一页URL
	 * @param params　下一页参数
	 */
	public void gotoPage(String url, String params) {
		App app = (App)getApplicationContext();

		ActivityModel model = app.getInstance();

		if (model != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), model.getClassName());
			intent.putExtra("jsonData", params);
			intent.putExtra("paramIsObject", true);
			intent.putExtra("jsUrl", url);
			intent.putExtra("model", model.getClassName());
			model.setUsed(true);
			model.setPageUrl(url);
			getApp().getStack().add(model);

			startActivity(intent);//启动页面
		}
	}

	public Map<String, Object> getFunctions() {
		return functions;
	}

	public IModel getObjectByKey(String jsId) {
		return objects.get(jsId);
	}

	/**
	 * Obtained from App in initJsContext and given back to App in onDestroy.
	 */
	private IJavascriptEngine javascriptEngine;

	/**
	 * 初始化js引擎
	 */
	protected void initJsContext() {
		// Requires app to be set, which onCreate does before calling this.
		javascriptEngine = app.getJavascripetEngine();//获取预加载资源
		javascriptEngine.bind(this);
	}

	/**
	 * pluginBridge
	 */
	private BottomSlideView bottomSlideView;

	public void setPluginBridge(BottomSlideView v)
	{
		bottomSlideView = v;
	}

	public BottomSlideView getPluginBridge()
	{
		return bottomSlideView;
	}

	/**
	 * Asks other pages to refresh by broadcasting "_refresh" with the URL, but only for URLs this
	 * page recorded through saveIncludeFile.
	 */
	private void sendBroadRefresh(String url)
	{
		if (allUrls.contains(url)) {
			Intent intent = new Intent("_refresh");
			intent.putExtra("url", url);
			sendBroadcast(intent);
		}
	}

	/**
	 * 初始化界面容器<br/>
	 */
	protected void loadPage() {
		// 在这里加入权限提示
		Action action = new Action() {
			@Override
			public void onAction(List<String> permissions) {}
		};
		// The check on the overlay permission uses an empty action, so its result changes nothing
		// here.
		PermissionUtils.checkPermission(this, action, null, 0, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
		// 开始加载页面
		InputStream stream = null;
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("jsUrl") != null) {
			AppManager.setHandel(refreshHand);
			String _url = intent.getStringExtra("jsUrl");
			// jsUrl must contain "/src", since an index of -1 makes substring throw outside
			// onCreate's try block.
			int index = _url.indexOf("/src");
			parentUrl = _url.substring(index);
			model = intent.getStringExtra("model");
			// An index page registers itself as App's main activity; exit() clears it again.
			if(parentUrl.endsWith("index.js") || parentUrl.endsWith("index.htmlx")){
				app.setMainActivity(this);
			}
		}
		if (intent != null && intent.getStringExtra("jsUrl") != null) {
			page = intent.getStringExtra("jsUrl");
			params = intent.getStringExtra("jsonData");
			paramIsObject = intent.getBooleanExtra("paramIsObject", false);
			if(paramIsObject){
				try {
					com.alibaba.fastjson.JSONObject parmetersObject = com.alibaba.fastjson.JSONObject.parseObject(params);
					// The key only needs to be present in object params; its value is not read.
					if (parmetersObject.get("closeRequestPermission") != null) {
						this.needRequestPermission = false;
					}
				} catch (Throwable e) { }

			}

			try {

				String _jsUrl = intent.getStringExtra("jsUrl");
				String packageUrl = _jsUrl;
				if (!FileUtil.isFileExist(packageUrl)){
					packageUrl = ResourceManager.convertToAssetPath(_jsUrl);//本地文件不存在时使用asset路径
				}
				DebugLog.timestamp("start load page.....");
				stream = FileUtil.getFileInputStream(packageUrl);
				getJavascriptEngine().evaluate(stream);
				DebugLog.timestamp("end page load");
				DebugLog.println();
			} catch (Exception e) {
				getJavascriptEngine().evaluate(
						"Emp.page.setId('_body_689170428');" +
								"var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});" +
								"Emp.page.add(_nav_2023446650);" +
								"var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});" +
								"_div_687602849.addEvent('onClick',goBack);" +
								"var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});" +
								"_div_687602849.add(_input_1921460207);" +
								"var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});" +
								"_div_687602849.add(_input_1142751812);" +
								"Emp.page.add(_div_687602849);" +
								"function goBack(){$M.page.goBack()}" +
								"Emp.page.render();"
				);
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed whether evaluation succeeded or fell back.
					if(stream != null)
						stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 *onLoad事件
	 */
	protected void fireOnLoadEvent() {
		EventManager.callBack(this, "1onLoad", JsonUtil.dealCallBackData(params,paramIsObject).toJSONString());

		String message = (String) PushSharePref.get(this, "PushMessage", "");
		if (!TextUtils.isEmpty(message)) {
			EventManager.callBack(this, "1remoteNotificationFromKill", message, "");
		}
	}
	/**
	 * onBack事件
	 */
	public void fireOnBackEvent(String params, boolean paramIsObject) {
		// Converts the returned params the same way 1onLoad does, using the paramIsObject flag
		// that came back with them.
		EventManager.callBack(this, "1onBack", JsonUtil.dealCallBackData(params,paramIsObject).toJSONString());

	}

	/**
	 * Runs debugManager.debug on a worker thread and blocks the caller, polling every 200 ms until
	 * rv is set. An exception in the worker yields an empty JSONObject. An interrupt while rv is
	 * already set returns a new empty object, otherwise polling continues. rv is reset to null
	 * before returning.
	 */
	public JSONObject debug(final String postData) {
		if (debugManager == null) {

			debugManager = new DebugManager();
		}
		 rv = null;
		Thread taskThread = new Thread() {
			@Override
			public void run() {
				try {
					
					rv = debugManager.debug(postData);
				} catch (Exception e) {
					e.printStackTrace();
					rv = new JSONObject();
				}
			}
		};
		taskThread.start();
		while (true) {
			if (rv == null) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					if (rv != null) {
						return new JSONObject();
					}

				}
			} else {
				break;
			}
		}
		JSONObject tmp = rv;
		rv = null;
		return tmp;
	}

	public App getApp() {
		return app;
	}

	/**
	 * Resolves a src URL to the page's resource path and then its HTML file name, as used for
	 * stack lookups and the jsUrl extra.
	 */
	protected String getReallyPage(String url) {
		url = ResourceManager.getResourcePathFromSrc(url);
		return ResourceManager.convertHtmlFileName(url);
	}

	public String getPYParams() {
		if (params != null) {

			return params;
		} else {
			return "{}";
		}

	}

	/**
	 * 弹出警告框
	 */
	public void alert(String msg) {
		Activity activity = getParent();

		if (activity != null) {
			if (activity.getParent() != null) {
				activity = getParent().getParent();

			} else {
				activity = this;
			}
		} else {
			activity = this;
		}

		new AlertDialog.Builder(activity).setIcon(android.R.drawable.btn_star).setTitle("message").setMessage(msg)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				}).create().show();
	}

	public LocalActivityManager getMactivityGroup() {
		return mactivityGroup;
	}

	public LinearLayout getLl_main() {
		return ll_main;
	}

	public String getPage() {
		return page;
	}

	public IJavascriptEngine getJavascriptEngine() {
		return javascriptEngine;
	}

	public void setJavascriptEngine(IJavascriptEngine javascriptEngine) {
		this.javascriptEngine = javascriptEngine;
	}
	private AbstractPermissionHandler mPermissionCallback = null;
	/**
	 * 动态权限申请入口
	 */
	public void requestGroupPermissions(String[] permissions, AbstractPermissionHandler callback){
		this.mPermissionCallback = callback;
		if (Build.VERSION.SDK_INT < 23) { // 6.0以下
			int[] intArr = new int[permissions.length];
			Arrays.fill(intArr, PackageManager.PERMISSION_GRANTED);
			this.mPermissionCallback.onPermissionCallback(callback.getRequestCode(),permissions, intArr);
		}else{
			this.requestPermissions(permissions, callback.getRequestCode());
		}
	}
	/**
	 * A matching request code goes to the pending callback. Otherwise a denial is only logged with
	 * the group name, using group 0 when nothing is pending. The callback is cleared on every
	 * result, so it runs at most once.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		if(this.mPermissionCallback != null && requestCode == this.mPermissionCallback.getRequestCode()) {
			this.mPermissionCallback.onPermissionCallback(requestCode, permissions, grantResult);
		}else{
			boolean isDenyed = false;
			for (int intTag : grantResult) {
				if (PackageManager.PERMISSION_DENIED == intTag) {
					isDenyed = true;
					break;
				}
			}
			if (isDenyed) {
				android.util.Log.e("PELDELIA_PERMISSION", MessageFormat.format("由于您拒绝了【{0}】相关权限的使用, 可能导致部分功能无法正常使用; 如需恢复请在手机的 设置->权限管理 中为本应用打开相关权限",
						PermissionUtils.getGroupName(this.mPermissionCallback == null ? 0 : this.mPermissionCallback.getGroupCode())));
			}
		}
		this.mPermissionCallback = null;
	}

	/**
	 * Dispatches results by request code: 4 scanner, 0 camera, 2 gallery, 1024 multi-select, 1
	 * video, 3 crop, above 1000 install check, 6 contact and 10025 file chooser. Result code 17
	 * means ID card and 666 moves to front, and Tencent, Weibo and Cordova results are forwarded.
	 * Branches that return stop later checks, while the others let later checks run too.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log4j.debug("baseauth", "执行成功");
		BaseCapacityBridge bridge =(BaseCapacityBridge)EmpBridgeManager.getBridge(this, "baseCapacityBridge");

		Log4j.debug("baseauth", "回调Id:" + bridge.getSeletePhotoId());
		if (requestCode == 4 && resultCode == RESULT_OK) {
			String code = data.getStringExtra("twocode");
			String args = EventManager.getArgs(code);
			Log4j.debug("code", "code：" + code);
			// Scanner text ending in "败" fires failureBarCodeScanner, and any other text fires
			// BarCodeScanner.
			if(code.endsWith("败")){
				EventManager.callBack(this, "failureBarCodeScanner", args);
			}else{
				EventManager.callBack(this, "BarCodeScanner", args);
			}
			return;
		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			//使用相对路径
			String args = EventManager.getArgs(bridge.getPicturePath());
			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
			return;
		}
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			EventManager.callBack(this, "failureStartCamera", EventManager.getArgs("拍照失败"));
			return;
		}
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			String picturePath = null;
			Uri uri = data.getData();
			String[] pro = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
			picturePath = uri.toString().replaceFirst("file://", "");
			if (cursor != null) {
				cursor.moveToFirst();
				int colum_index = cursor.getColumnIndex(pro[0]);
				picturePath = cursor.getString(colum_index);
			    cursor.close();
			}

			String photoPwidth = bridge.getSeletePhotoPwidth();
			// Scales only when the image is wider than the requested width. For example
			// "/x/IMG_1.jpg" at width 800 is written as "IMG_1_800.jpg" under mobile/temp.
			if(photoPwidth!=null&& !"0".equals(photoPwidth)&& !"".equals(photoPwidth)){
				Log4j.debug("baseauth", "开始压缩图片，新宽度：" + photoPwidth);
				Bitmap currBit = ImageUtil.getBitmapFromSrc(picturePath);
				if(currBit.getWidth()>Integer.parseInt(photoPwidth)){
					Bitmap newBit = ImageUtil.scaleImg(currBit,Integer.parseInt(photoPwidth));
					File companyDir = new File(ResourceManager.getSdcarDir()+"mobile"+File.separator +"temp/");
					if(!companyDir.exists()){
						companyDir.mkdirs();
					}

					String simpleName = picturePath.substring(picturePath.lastIndexOf("/") + 1, picturePath.lastIndexOf("."));
					picturePath = ResourceManager.getSdcarDir()+"mobile"+ File.separator + "temp/" + simpleName + "_"+photoPwidth+".jpg";
					FileOutputStream fos = null;
					try{
						fos = new FileOutputStream(picturePath);
						newBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					}catch(FileNotFoundException e){
						e.printStackTrace();
					}finally{
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
							newBit.recycle();
							newBit = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				currBit.recycle();
				currBit = null;
			}
			picturePath = picturePath.replaceFirst(ResourceManager.getSdcarDir(),"sd://");
			Log4j.debug("baseauth", "picturePath:" + picturePath);
			String args = EventManager.getArgs(picturePath);
			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
			return;
		}
		// Needs both request and result code 1024. Missing data or images yield [{"path":[]}].
		if (requestCode == 1024 && resultCode == 1024) {
			String args;
			if(data!=null){
				Object imgs = data.getExtras().get("selectedImages");//回调结果可添加图片结果
				com.alibaba.fastjson.JSONObject returnArr = new com.alibaba.fastjson.JSONObject();
				returnArr.put("path", imgs);
				if(imgs != null){
					args = EventManager.getArgs(returnArr.toJSONString());
				}else{
					args = "[{\"path\":[]}]";
				}
			}else{
				args = "[{\"path\":[]}]";
			}
			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
			return;
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			//使用相对路径
			String args = EventManager.getArgs(bridge.getVideoPath());
			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
			return;
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			Bitmap b = null;
			try {
				b = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(bridge.getCropImageUri()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String photoPath = ResourceManager.getSdcarDir()+"mobile" + File.separator+ "temp/"+UUID.randomUUID() + ".jpg";
			File companyDir = new File(ResourceManager.getSdcarDir()+"mobile/temp/");
			if(!companyDir.exists()){
				companyDir.mkdirs();
			}
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream( photoPath );
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			}catch(FileNotFoundException e){
				e.printStackTrace();
			}finally{
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			b.recycle();
			b = null;

			photoPath = photoPath.replaceFirst(ResourceManager.getSdcarDir(),"sd://");
			String args = EventManager.getArgs(photoPath);
			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
			return;
		}

		// The request code maps through packageNameMap as a string to a package name.
		// installSuccess<code> or installFailure<code> fires depending on whether that package is
		// installed now, and there is no return, so later checks still run.
		if(requestCode > 1000) {
			String pname = bridge.packageNameMap.get(requestCode+"");
			
			if (Tools.isApkInstall(this, pname)) {
				EventManager.callBack(this, "installSuccess"+requestCode, pname, "");
			} else {
				EventManager.callBack(this, "installFailure"+requestCode, pname, "");
			}
		}

		// Takes the picked contact's display name and _id, then the first phone row with that
		// contact id, and fires successOpenAddressBook with "name:number". A contact without a
		// phone fires nothing.
		if (requestCode == 6 && resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor.getColumnIndex("display_name"));
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));
			//得到电话号码的数据表
			Uri phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			//通过查询确定号码表的用户ID是否等于获取到的用户ID
			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
			Cursor phones = reContentResolverol.query(phone, null, selection, null, null);
			if (phones != null) {
				if (phones.moveToFirst()) {
				    
					EventManager.callBack(this, "successOpenAddressBook", username+":"+phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), "");
				}
			}
		}
		// On cancel the WebView callback gets an empty array, so the pending file request is
		// settled either way.
		if(requestCode == FILE_CHOOSER_RESULT_CODE){
			if (resultCode == RESULT_OK) {
				if (null == uploadMessageAboveL) return;
				onActivityResultAboveL(requestCode, resultCode, data);
			} else {
				if (null == uploadMessageAboveL) return;
				uploadMessageAboveL.onReceiveValue(new Uri[0]);
			}
		}
		// Matched on result code alone, whatever the request code.
		if (resultCode == 17) {
			String args = EventManager.getArgs(bridge.idCardPicturePath);
			EventManager.callBack(this, bridge.seleteIDCardPhotoId, args);
			return;
		}
		if (resultCode == 666) {
			moveToFront();
		}
		//腾讯登录onActivityResult 回调
		if((requestCode == 11101 ||requestCode == 10102) && tencentLoginListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
		}
		//新浪微博login onActivityResult回调,单点登录回调
		if ((requestCode == 32973 || requestCode == 32974)
				&& mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		//cordova回调
		if (null != this.cordova) {
			this.cordova.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Scans up to 100 running tasks and brings each one whose top activity belongs to this package
	 * to the front.
	 */
	private void moveToFront() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo runningTaskInfo : appTask) {
			Log.e("MainActivity","进程Task："+runningTaskInfo.topActivity.getPackageName());
			if(runningTaskInfo.topActivity.getPackageName().equals(getPackageName())){
				am.moveTaskToFront(runningTaskInfo.id, 0);
			}
		}
	}


	private ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();

	public Map<String, IModel> getObjects() {
		return objects;
	}

	private EmpBridge empBridge;

	public EmpBridge getEmpBridge() {
		return empBridge;
	}

	public void setEmpBridge(EmpBridge empBridge) {
		this.empBridge = empBridge;
	}


	/**
	 * 判断应用处于前台还是后台
	 * @return
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName=getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses==null)
			return false;

		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equals(packageName) && appProcess.importance== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Because GlobalManager.isInBackground is shared, only the first page resumed after the app
	 * went to the background fires 1onForceground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalManager.isInBackground) {
			GlobalManager.isInBackground = false;
			EventManager.callBack(BaseActivity.this, "1onForceground", "");
		}

		UmsAgent.onResume(this);

		selfIsActivity = true;

		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onResume");
		sendBroadcast(intent);
	}

	/**
	 * Fires 1onBackground and sets the shared flag once no package process is in the foreground,
	 * which pairs with the check in onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		selfIsActivity = false;

		if (!isAppOnForeground()) {
			EventManager.callBack(BaseActivity.this, "1onBackground", "");

			GlobalManager.isInBackground = true;

		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();

		UmsAgent.onPause(this);

		selfIsActivity = false;

		//添加activity不可见广播
		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onPause");
		sendBroadcast(intent);
	}

	/**
	 * Resets script-side registries and rebuilds Emp.page with the default back handling. With no
	 * 1onPressBackKey handler, or one returning false, the page goes back with '{}'. A handler
	 * returning true, or any other value, stays on the page. Extension widgets are reloaded
	 * afterwards.
	 */
	private void clearContextCache()
	{
		javascriptEngine.evaluate(new StringBuffer()
				.append("Emp.events = {};")
				.append("Emp.objects = {};")
				.append("Emp.components = {};")
				.append("Emp.formKeyValue = [];")
				.append("Emp.SlidePageId = [];")
				.append("Emp.SlidePageIdOnMsgReceive =[];")
				.append("Emp.SlidePageSelectedIndex=0;")
				.append("Emp.objectIndex = 0;")
				.append("Emp.DownLoadManager.downfiles = {};")
				.toString());
		/*
		clear page元素和依赖组件
		 */
		javascriptEngine.evaluate(new StringBuffer()
				.append("Emp.page = new Emp.Page({")
				.append("layout : 'VBox',")
				.append("width : Emp.ViewSize.FillParent,")
				.append("height : Emp.ViewSize.FillParent,")
				.append("hasNav : true,")
				.append("tag : 'page'")
				.append("}); ")
				.append("Emp.page.addEvent('onPressBackKeySystem',function(){")
				.append("if(Emp.events['1onPressBackKey']) {")
				.append("var s = Emp.events['1onPressBackKey'].Function();")
				.append("if(s == true){")
				.append("}")
				.append("if(s == false){")
				.append("Emp.page.goBack('{}');")
				.append("}")

				.append("}else{")
				.append("Emp.page.goBack('{}');")
				.append("}")
				.append("});")
				.toString());

		app.loadExtendWidget(javascriptEngine);//加载自定义依赖组件

	}

	/**
	 * Bundle from the first onCreate, kept so finishEvent can rerun setup with it.
	 */
	protected Bundle storedState = null;

	/**
	 * Event id 1 reruns the one-argument onCreate, which again calls super.onCreate, registers
	 * receivers and reloads the page.
	 */
	@Override
	public void finishEvent(int eventId, Object msg) {
		if (1 == eventId) {
			onCreate(getStoredBundle());
		}
	}

	@Override
	public Bundle getStoredBundle() {
		return storedState;
	}

	/**
	 * 固定字体缩放比例为1，不随系统字体大小变化
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		if (res != null && config.fontScale != (float) 1) {
			config.fontScale = (float) 1;
			if(Build.VERSION.SDK_INT >= 17) {
				Context configurationContext = createConfigurationContext(config);
				res = configurationContext.getResources();
				dm.scaledDensity = dm.density * config.fontScale;
			} else {
				res.updateConfiguration(config,dm);
			}
		}
		return res;
	}
	/**
	 * 选择文件时回调方法
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null){
			return;
		}
		Uri[] results = new Uri[0];
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}
	/**
	 * Pending WebView file-chooser callback, answered in onActivityResult.
	 */
	public ValueCallback<Uri[]> uploadMessageAboveL = null;
	public CordovaInterfaceImpl cordova = null;
	//listview-labelStyle属性
	public com.alibaba.fastjson.JSONObject listviewLabelStyle = null;
	public NativePanel inListViewhasLeftDiv = null;
	/** 腾讯登录 MainActivity 登陆 */
	public IUiListener tencentLoginListener = null;
	/** 新浪单点登录 */
	public SsoHandler mSsoHandler = null;
	/** NFC API 桥接db对象 是否成功注册了 */
	public boolean hasRegister_NFCApiBridge_NFCWriteAndReadBroadcast = false;
	/**
	 * Set to false in loadPage when the object params contain closeRequestPermission.
	 */
	public boolean needRequestPermission = true;
	/**
	 * 判断字符串是否为JSON串
	 * @param string
	 * @return
	 */
	private boolean isJSON(String string){
		try{
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(string);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	/**
	 * 请求悬浮窗权限，已有权限时将应用移到前台
	 * @param activity
	 */
	public void requestDrawOverlays(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(activity)) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + activity.getPackageName()));
				activity.startActivityForResult(intent, 666, null);
			} else {
				moveToFront();
			}
		}else {
			moveToFront();
		}
	}

	/**
	 * 处理页面刷新消息：what为1时刷新当前页面，否则刷新引用了该文件的页面
	 */
	final class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Log.d("refresh", "刷新当前页面," + page);
				refresh(page, params);
			} else {
				Log.d("refresh", "不在当前页面，" + msg.obj);
				if (allUrls.contains(msg.obj)) {
					if (parentUrls.containsKey(msg.obj)) {
						ArrayList<String> pUrls = parentUrls.get(msg.obj);
						String currentUrl = page.substring(page.indexOf("/src"));
						for (int i = 0; i < pUrls.size(); i++) {
							if (currentUrl.equals(pUrls.get(i))) {
								refresh(page, params);
							} else {
								sendBroadRefresh(pUrls.get(i));
							}
						}
					} else {
						sendBroadRefresh(msg.obj.toString());
					}
				}
			}
		}
	}

}
