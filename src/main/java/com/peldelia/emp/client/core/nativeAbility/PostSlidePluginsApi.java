/*
 * Connects a bottom slide-window view to the host app through named events. postSlideWindowInit
 * parses a JSON config, creates the view once, and gives it a BowClientInfo. That object's methods
 * store the view's callbacks in fields and fire a host event named by the model id plus
 * "onGetHostAPPLoginState", carrying a type tag. The host answers through
 * getHostAPPLoginStateCallBack, which switches on that tag. Depending on the tag it replies at
 * once, asks the host to log in and waits on a LoginCallBack placed on the PluginBridge, or POSTs
 * to a configured URL and passes the result to the stored callback. showPostSlideWindow and
 * clearSlideCache act on the view, the app-wide state flag and the app's list of views.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode;
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo;
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack;
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack;
import com.tordarel.slidetablayoutlibrary.interfaces.WebCallBack;
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.bridge.PluginBridge;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.manager.AppManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostSlidePluginsApi extends AbilityNativeModel {
    private final String TAG = "PostSlidePluginsApi";
    private BottomSlideView bottomSlideView;
    private SharedPreferences defaultSp;
    /**
     * Holds the callback of the latest getCode request until the host's login-state reply arrives.
     * A second request before that reply overwrites it, so only the newest caller is answered.
     */
    private CallBack codeCallBack;
    private CallBack bindCodeCallBack;
    private WebCallBack mWebCallBack;
    /**
     * Stays false when init was put off because the app-wide state flag was off;
     * showPostSlideWindow then runs init on the first show.
     */
    private boolean isInit;//组件是否初始化
    /**
     * Looked up in postSlideWindowInit; its loginCallBack field is set below so the flow can
     * resume after the host finishes a login.
     */
    PluginBridge pluginBridge;
    private BowClientInfo bowClientInfo;
    String environment;
    String channelId;
    String getCodeURL;
    /**
     * Filled from the config key "bindClientReturnCodeURL"; the field name is spelled differently
     * from the key.
     */
    String bindeClientReturnCodeURL;
    private CallBack loginStateCallBack;
    /**
     * Keeps its previous value when the environment string matches none of the switch cases.
     */
    private BottomSlideView.EnvironmentMode mEnvironmentMode;
    /**
     * Passed to the view's init as two margins: the value plus 60, and the value itself.
     */
    private int marketBottomMargin = 0;

    public PostSlidePluginsApi() {
        super();
    }

    /**
     * 消息滑窗组件初始化
     *
     * @param data 初始化参数，JSON字符串
     */
    public void postSlideWindowInit(String data) {
        // These preferences are read only by getToken.
        defaultSp = context.getSharedPreferences("default", context.MODE_PRIVATE);
        pluginBridge = (PluginBridge) EmpBridgeManager.getBridge(context, "PluginBridge");
        Log.e("PELDELIA", "postSlideWindowInit: bridge:::::" + pluginBridge);

        JSONObject jsonObject = JSON.parseObject(data);
        environment = jsonObject.getString("environment");
        channelId = jsonObject.getString("channelId");
        getCodeURL = jsonObject.getString("getCodeURL");
        bindeClientReturnCodeURL = jsonObject.getString("bindClientReturnCodeURL");
        jsonObject.getString("edgeToBottom");
        // This local shadows the int field and is parsed only when the view is first created.
        String marketBottomMargin = jsonObject.getString("marketBottomMargin");
        // Example: "environment":"2" selects GRAY; "0" to "3" map to DEV, UAT, GRAY and PRO in
        // order.
        switch (jsonObject.getString("environment")) {
            case "0":
                mEnvironmentMode = BottomSlideView.EnvironmentMode.DEV;
                break;
            case "1":
                mEnvironmentMode = BottomSlideView.EnvironmentMode.UAT;
                break;
            case "2":
                mEnvironmentMode = BottomSlideView.EnvironmentMode.GRAY;
                break;
            case "3":
                mEnvironmentMode = BottomSlideView.EnvironmentMode.PRO;
                break;
        }

        // The view and its client info are built only once per instance. Later calls still refresh
        // channelId and the URLs, which the callbacks read from the fields, but the view keeps its
        // first environment and margins.
        if (bottomSlideView == null) {
            bottomSlideView = new BottomSlideView(context);
            bowClientInfo = new BowClientInfo() {

                /**
                 * 获取登录状态，向宿主App请求后经 loginStateCallBack 回传
                 */
                @Override
                public void loginState(CallBack callBack) {
                    Log.e("PostSlidePluginsApi", "loginState: ");
                    loginStateCallBack = callBack;
                    // The host's answer comes back through getHostAPPLoginStateCallBack with
                    // loginStateWithType "getLoginStateFuncType", where loginStateCallBack is
                    // answered.
                    context.runOnUiThread(() -> EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getLoginStateFuncType", ""));
                }

                /**
                 * 获取认证Code，先向宿主App查询登录状态，结果经 codeCallBack 回传
                 */
                @Override
                public void getCode(CallBack callBack, boolean bindApp) {
                    Log.e("PostSlidePluginsApi", "getCode: ");
                    codeCallBack = callBack;
                    // The host's reply, tagged "getCodeFuncTypeLoginBefore", decides whether to
                    // fetch the code now or ask for a login first.
                    EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getCodeFuncTypeLoginBefore", "");
                }

                /**
                 * 获取渠道ID
                 */
                @Override
                public String getChannelId() {
                    return channelId;
                }

                /**
                 * 绑定账户，先向宿主App查询登录状态，结果经 bindCodeCallBack 回传
                 */
                @Override
                public void bindClientReturnCode(CallBack callBack) {
                    Log.e("PostSlidePluginsApi", "bindClientReturnCode: ");
                    bindCodeCallBack = callBack;
                    // Same pattern as getCode, but the reply tag routes to bindGetCode and
                    // bindCodeCallBack.
                    EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getBindAppAndCodeFuncTypeLoginBefore", "");


                }

                /**
                 * 调用App的方法
                 *
                 * @param methodName  方法名
                 * @param methodParam 参数，JSON字符串；为空时直接回传失败
                 * @param callBack    返回值回调
                 */
                @Override
                public void sendWebMethodToApp(String methodName, String methodParam, WebCallBack callBack) {
                    Log.e("PostSlidePluginsApi", "sendWebMethodToApp: ");
                    mWebCallBack = callBack;
                    // An empty or null parameter string is answered at once with a retCode "0"
                    // failure, without contacting the host.
                    if (TextUtils.isEmpty(methodParam))
                        callBack.callBack(methodName, "{\"retCode\":\"0\",\"retMsg\":\"failed\"}");
                    else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodName", methodName);
                        // The methodId is always "-1".
                        jsonObject.put("methodId", "-1");
                        jsonObject.put("methodParam", methodParam);

                        // The host's answer arrives in the default branch of
                        // getHostAPPLoginStateCallBack, which hands methodName and result to
                        // mWebCallBack.
                        context.runOnUiThread(() -> EventManager.callBack(context, getModelId() + "postSlideCallAppFunc", jsonObject));
                    }

                }
            };

            bottomSlideView.setEnvironment(mEnvironmentMode);
            // Example: "marketBottomMargin":"20" gives a field value of 20, so the view is
            // initialised with 80 and 20.
            this.marketBottomMargin = Integer.parseInt(marketBottomMargin);
            // When the app-wide state flag is off, the view is created but not initialised or
            // shown. A later showPostSlideWindow with anything other than "0" finishes the job.
            if (AppManager.getApp().state) {
                bottomSlideView.init(context, bowClientInfo, this.marketBottomMargin + 60, this.marketBottomMargin);
                bottomSlideView.show();
                isInit = true;
            } else {
                isInit = false;
            }
        }

        // Runs on every call, including when the view already existed, so the activity and the
        // app-wide list always get the current view.
        context.setPluginBridge(bottomSlideView);
        AppManager.getApp().addBottomSlideView(bottomSlideView);
    }


    /**
     * Receives the host's reply to an onGetHostAPPLoginState event. Every key is optional and
     * defaults to an empty string. A reply without loginStateWithType therefore falls to the
     * default branch and is treated as a sendWebMethodToApp result.
     */
    public void getHostAPPLoginStateCallBack(String data) {
        JSONObject jsonObject = JSON.parseObject(data);
        String loginState = "";
        String loginStateWithType = "";
        String appToken = "";
        String callFuncTypeResult = "";
        String methodName = "";
        if (jsonObject.containsKey("loginState"))
            loginState = jsonObject.getString("loginState");
        if (jsonObject.containsKey("loginStateWithType"))
            loginStateWithType = jsonObject.getString("loginStateWithType");
        if (jsonObject.containsKey("appToken"))
            appToken = jsonObject.getString("appToken");
        if (jsonObject.containsKey("methodName"))
            methodName = jsonObject.getString("methodName");
        if (jsonObject.containsKey("result"))
            callFuncTypeResult = jsonObject.getString("result");

        Log.e("PostSlidePluginsApi", "getHostAPPLoginStateCallBack: " + loginStateWithType);
        switch (loginStateWithType) {
            case "getLoginStateFuncType":
                // Only "1" counts as logged in; any other value, including an empty one, is
                // reported as logged out.
                if (TextUtils.equals(loginState, "1"))
                    loginStateCallBack.onSuccess("{\"retCode\":\"1\",\"retMsg\":\"登录中\"}");
                else
                    loginStateCallBack.onSuccess("{\"retCode\":\"0\",\"retMsg\":\"登出中\"}");
                break;
            case "getCodeFuncTypeLoginBefore":
                // With "0", a one-shot login listener is installed and the host is asked to log
                // in. Any other value, even an empty one, fetches the code right away with the
                // supplied appToken.
                if (TextUtils.equals(loginState, "0")) {
                    pluginBridge.loginCallBack = new LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.e("PostSlidePluginsApi", "getCodeFuncTypeLoginBefore: ");
                            // After a successful login the host is asked again for the login
                            // state, tagged "getCodeFuncTypeLoginAfter", so the token comes from
                            // that fresh reply.
                            EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getCodeFuncTypeLoginAfter", "");
                            // Clearing the listener keeps a later, unrelated login from restarting
                            // this flow.
                            pluginBridge.loginCallBack = null;
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void oAuth(boolean result) {

                        }

                        @Override
                        public void onFail(String code, String msg) {

                        }

                        @Override
                        public void onBind(boolean result) {

                        }

                        @Override
                        public void setTag(int tag) {

                        }

                        @Override
                        public int getTag() {
                            return 0;
                        }
                    };
                    Log.e("PostSlidePluginsApi", "getCodeFuncTypeLoginBefore: " + getModelId() + "onGetHostAPPLoginState      getCodeFuncTypeLogin");
                    EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getCodeFuncTypeLogin", "");
                } else {
                    getCode(appToken);
                }
                break;
            case "getCodeFuncTypeLoginAfter":
                Log.e("PostSlidePluginsApi", "getHostAPPLoginStateCallBack: getCodeFuncTypeLoginAfter");
                // After the login attempt, only "1" fetches the code; anything else reports
                // CANCELLOGIN to codeCallBack.
                if (TextUtils.equals(loginState, "1"))
                    getCode(appToken);
                else
                    codeCallBack.onFail(ErrorCode.CANCELLOGIN);

                break;
            case "getBindAppAndCodeFuncTypeLoginBefore":
                // Mirrors the getCode branch, using the bind tags and bindGetCode.
                if (TextUtils.equals(loginState, "0")) {

                    pluginBridge.loginCallBack = new LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getBindAppAndCodeFuncTypeLoginAfter", "");
                            pluginBridge.loginCallBack = null;
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void oAuth(boolean result) {

                        }

                        @Override
                        public void onFail(String code, String msg) {

                        }

                        @Override
                        public void onBind(boolean result) {

                        }

                        @Override
                        public void setTag(int tag) {

                        }

                        @Override
                        public int getTag() {
                            return 0;
                        }
                    };
                    Log.e("PELDELIA", "callback269:*****" + pluginBridge.loginCallBack);
                    EventManager.callBack(context, getModelId() + "onGetHostAPPLoginState", "getBindAppAndCodeFuncTypeLogin", "");
                } else {
                    bindGetCode(appToken);

                }
                break;
            case "getBindAppAndCodeFuncTypeLoginAfter":
                // Only "1" continues to bindGetCode; anything else reports CANCELLOGIN to
                // bindCodeCallBack.
                if (TextUtils.equals(loginState, "1"))
                    bindGetCode(appToken);
                else
                    bindCodeCallBack.onFail(ErrorCode.CANCELLOGIN);
                break;
            default:
                // Any tag not listed above is taken as the answer to the last sendWebMethodToApp
                // call.
                mWebCallBack.callBack(methodName, callFuncTypeResult);
                break;
        }
    }

    /**
     * POSTs {"boardSysId":channelId,"channelType":"APP","clientId":the view's app id} to
     * bindeClientReturnCodeURL, with appToken sent as the "token" header. The response's "data"
     * value is itself parsed as JSON holding code, msg and a nested data object.
     */
    private void bindGetCode(String appToken) {
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("boardSysId", channelId);
            jsonObject.put("channelType", "APP");
            jsonObject.put("clientId", bottomSlideView.getAPPID());
            RequestBody body = RequestBody.create(mediaType, jsonObject.toJSONString());
            Request request = new Request.Builder()
                    .url(bindeClientReturnCodeURL)
                    .method("POST", body)
                    .addHeader("token", appToken)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // execute() is synchronous and blocks the calling thread until the response or an
            // IOException.
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            // A response without a top-level "data" key is reported as REQUESTFAILED.
            if (responseJson.containsKey("data")) {
                JSONObject data = JSON.parseObject(responseJson.getString("data"));
                String code = data.getString("code");
                String msg = data.getString("msg");

                String tempAuthCode = "";
                // Stays 2 when the nested data object is missing or has no bindResult key.
                int bindResult = 2;
                JSONObject reData = JSON.parseObject(data.getString("data"));
                if (reData != null) {
                    if (reData.containsKey("tempAuthCode"))
                        tempAuthCode = reData.getString("tempAuthCode");
                    if (reData.containsKey("bindResult"))
                        bindResult = reData.getInteger("bindResult");
                }


                // The reply is built by string concatenation, and code passes through unchanged in
                // both arms of the ternary. Example: code "000000", msg "ok", bindResult 1 and
                // tempAuthCode "abc" give {"code":"000000","msg":"ok","data":{"authStatus":
                // "1","bindStatus":"1", "tempAuthCode":"abc"}}. The response's bindResult is
                // placed in the bindStatus field, and authStatus is always "1".
                bindCodeCallBack.onSuccess("{\"code\":\"" + (TextUtils.equals("000000", code) ? "000000" : code) + "\",\"msg\":\"" + msg + "\",\"data\":{\"authStatus\": \"1\",\"bindStatus\":\"" + bindResult + "\", \"tempAuthCode\":\"" + tempAuthCode + "\"}}");

            } else {
                bindCodeCallBack.onFail(ErrorCode.REQUESTFAILED);
            }

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Network errors and runtime errors, such as a response body that is not JSON or a
            // missing nested object, all end as REQUESTFAILED.
            bindCodeCallBack.onFail(ErrorCode.REQUESTFAILED);
        }
    }

    /**
     * Same request and reply shape as bindGetCode, but posts to getCodeURL, reads the bindStatus
     * key (default 2) and answers codeCallBack.
     */
    private void getCode(String appToken) {
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("boardSysId", channelId);
            jsonObject.put("channelType", "APP");
            jsonObject.put("clientId", bottomSlideView.getAPPID());
            RequestBody body = RequestBody.create(mediaType, jsonObject.toJSONString());
            Request request = new Request.Builder()
                    .url(getCodeURL)
                    .method("POST", body)
                    .addHeader("token", appToken)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // Blocks the calling thread until the server answers or an IOException is thrown.
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            if (responseJson.containsKey("data")) {
                JSONObject data = JSON.parseObject(responseJson.getString("data"));
                String code = data.getString("code");
                String msg = data.getString("msg");

                String tempAuthCode = "";
                int bindStatus = 2;
                JSONObject reData = JSON.parseObject(data.getString("data"));
                if (reData != null) {
                    if (reData.containsKey("tempAuthCode"))
                        tempAuthCode = reData.getString("tempAuthCode");
                    if (reData.containsKey("bindStatus"))
                        bindStatus = reData.getInteger("bindStatus");
                }
                // the temporary auth code is not written to the log
                Log.e("PostSlidePluginsApi", "getCode: " + ("{\"code\":\"" + (TextUtils.equals("000000", code) ? "000000" : code) + "\",\"msg\":\"" + msg + "\",\"data\":{\"authStatus\": \"1\",\"bindStatus\":\"" + bindStatus + "\", \"tempAuthCode\":\"***\"}}"));
                codeCallBack.onSuccess("{\"code\":\"" + (TextUtils.equals("000000", code) ? "000000" : code) + "\",\"msg\":\"" + msg + "\",\"data\":{\"authStatus\": \"1\",\"bindStatus\":\"" + bindStatus + "\", \"tempAuthCode\":\"" + tempAuthCode + "\"}}");

            } else {
                codeCallBack.onFail(ErrorCode.REQUESTFAILED);
            }

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any IOException or RuntimeException in building, sending or parsing is reported to
            // codeCallBack as REQUESTFAILED.
            codeCallBack.onFail(ErrorCode.REQUESTFAILED);
        }
    }


    /**
     * Expects data to be a JSON object whose "result" field holds another JSON object with retCode
     * and retMsg.
     */
    public void appCallBackPostSlide(String data) {
        JSONObject jsonObject = JSON.parseObject(data);
        String methodName = jsonObject.getString("methodName");
        String methodId = jsonObject.getString("methodId");

        JSONObject result = JSONObject.parseObject(jsonObject.getString("result"));
        String retCode = result.getString("retCode");
        String retMsg = result.getString("retMsg");
    }

    /**
     * 显示/隐藏消息滑动提醒框
     */
    public void showPostSlideWindow(String isShow) {

        // "0" hides; any other value, including null, shows. The app-wide state flag is updated
        // even when no view exists yet, and postSlideWindowInit reads it to decide whether to
        // initialise and show the new view.
        if (bottomSlideView != null) {
            if (TextUtils.equals("0", isShow)) {
                bottomSlideView.hide();
                AppManager.getApp().state = false;

            } else {
                // This covers a view that was created while the state flag was off and so was
                // never initialised.
                if (!isInit) {
                    bottomSlideView.init(context, bowClientInfo, marketBottomMargin + 60, marketBottomMargin);
                    isInit = true;
                }
                bottomSlideView.show();
                AppManager.getApp().state = true;
            }
        } else {
            if (TextUtils.equals("0", isShow)) {
                AppManager.getApp().state = false;
            } else {
                AppManager.getApp().state = true;
            }
        }
    }


    /**
     * 清除组件的缓存
     */
    public void clearSlideCache() {
        // The app-wide list is preferred because it also holds views added by other instances.
        // This instance's own view is cleared only when that list is null or empty.
        if (AppManager.getApp().getBottomSlideViews() != null && AppManager.getApp().getBottomSlideViews().size() > 0) {
            for (BottomSlideView view : AppManager.getApp().getBottomSlideViews())
                view.clearCache();
        } else if (bottomSlideView != null) {
            bottomSlideView.clearCache();
        }
    }

    /**
     * Reads the "default" entry of the "default" preferences, expecting a JSON object with a
     * "token" key. Returns an empty string when the entry is empty, is not a valid JSON object, or
     * has no token.
     */
    private String getToken() {
        String sp = defaultSp.getString("default", "");
        String token = "";
        if (!TextUtils.isEmpty(sp)) {
            if (JSON.isValidObject(sp)) {
                JSONObject loginParam = JSON.parseObject(sp);
                if (loginParam.containsKey("token")) {
                    token = loginParam.getString("token");
                }
            }
        }
        return token;
    }
}
