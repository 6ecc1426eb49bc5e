/*
 * Hosts a WVJBWebView as a page widget and bridges it to native code in both directions. creatUi
 * builds the view, adds the "Emp" JavaScript interface and registers named bridge handlers that
 * forward page requests to EventManager as events keyed by model id plus handler name. Two
 * handlers store the bridge's response callback in mCallback, which showNativeCameraCallBack and
 * backToFrontPage answer later. setUrl records the URL that isTrustedPage compares against before
 * page-supplied script runs in the app's engine. creatUi must run before the other methods, and
 * clearSelfView destroys the view and nulls it.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 
 * 企业级原生控件。Webview容器，可调用其他原生控件或服务
 * 
 */
public class NativeWBView extends BaseWidgetModel implements Serializable {

    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;
    /**
     * Null until creatUi and again after clearSelfView; most methods dereference it without a
     * check.
     */
    private WVJBWebView mNewWb = null;
    private boolean mFirst = true;
    /**
     * The last URL passed to setUrl; JavascriptHandler.execute compares the current page against
     * it.
     */
    private String mTrustedUrl = null;
    
    /**
     * Only one pending response is held: a later showNativeCamera or backToFrontPageNativeCallBack
     * request replaces the earlier one, and the next answer goes to the newest caller.
     */
    private WVJBWebView.WVJBResponseCallback mCallback;

    public NativeWBView(BaseActivity context) {
        super(context);
    }

    @Override
    public void creatUi() {
        mNewWb = new WVJBWebView(getContext());
        // Exposed to page scripts as the global object "Emp".
        mNewWb.addJavascriptInterface(new JavascriptHandler(), "Emp");
        bindViews();
        setNativeWidget(mNewWb);
    }
    
    private void bindViews() {
        mNewWb.registerHandler("nativeShare", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // Event names are the model id followed by the handler name, so id "wb1" gives
                // "wb1nativeShare"; this handler never answers the page.
                EventManager.callBack(context, getModelId() + "nativeShare", "");
            }
        });
        
        mNewWb.registerHandler("showNativeCamera", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // Stored before dispatch so showNativeCameraCallBack can answer this request
                // later; if data is null, toString throws and the page gets "转换异常" at once.
                mCallback = callback;
                try {
                    EventManager.callBack(context, getModelId() + "showNativeCamera", data.toString(), "");
                } catch(Exception e) {
                    callback.onResult("转换异常");
                }
            }
        });
        
        mNewWb.registerHandler("closeNativePage", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                EventManager.callBack(context, getModelId() + "closeNativePage", "");
            }
        });
        
        mNewWb.registerHandler("backToFrontPageNativeCallBack", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                mCallback = callback;
                try {
                    EventManager.callBack(context, getModelId() + "backToFrontPageNativeCallBack", data.toString(), "");
                } catch(Exception e) {
                    callback.onResult("转换异常");
                }
            }
        });
        
        mNewWb.registerHandler("modifyNativeTitle", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // Sends the page's data but keeps no callback, so the page gets a reply only when
                // dispatch throws.
                try {
                    EventManager.callBack(context, getModelId() + "modifyNativeTitle", data.toString(), "");
                } catch(Exception e) {
                    callback.onResult("转换异常");
                }
            }
        });
        
        mNewWb.registerHandler("interactiveNativePopDisabled", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                EventManager.callBack(context, getModelId() + "interactiveNativePopDisabled", "");
            }
        });
        
        mNewWb.registerHandler("checkLoginStatusCallback", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                EventManager.callBack(context, getModelId() + "checkLoginStatusCallback", "");
            }
        });
        
        mNewWb.registerHandler("checkRealNameAuthStatus", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                EventManager.callBack(context, getModelId() + "checkRealNameAuthStatus", "");
            }
        });
    }
    
    public class JavascriptHandler {

        @JavascriptInterface
        public void execute(final String js) {
            // Bridge calls arrive on a WebView background thread, so the check and the evaluation
            // are posted to the UI thread, where getUrl may be called.
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scripts are dropped unless Tools.isSameSite matches the page showing now
                    // with the last setUrl argument.
                    if (!isTrustedPage()) {
                        return;
                    }
                    context.getJavascriptEngine().evaluate(js);
                }
            });
        }
    }

    private boolean isTrustedPage() {
        // False while the view is null, before creatUi or after clearSelfView.
        return mNewWb != null && Tools.isSameSite(mTrustedUrl, mNewWb.getUrl());
    }

    public void render() {
        super.render();
        // A null userAgent property falls back to "tordarelApp"; either way the value is appended
        // to the WebView's existing string after a space.
        if(getProperty("userAgent") != null) {
            setUserAgent(getProperty("userAgent"));
        } else {
            setUserAgent("tordarelApp");
        }
        setUrl(getProperty("url"));
    }
    
    /**
     * Appends instead of replacing, so each call lengthens the string: two calls add two suffixes.
     */
    public void setUserAgent(String userAgent) {
        WebSettings sets = mNewWb.getSettings();
        String oldUserAg = sets.getUserAgentString();
        sets.setUserAgentString(oldUserAg + " " + userAgent);
    }

    /**
     * @Title: setUrl
     * @Description: 更新当前WebView显示页
     * @param str 页面URL
     * @return void 返回类型
     * @throws
     */
    public void setUrl(String str) {
        // Recorded before loading, so the first page of this load is already compared with this
        // URL.
        mTrustedUrl = str;
        mNewWb.loadUrl(str);
    }

    /**
     * @Title: execute
     * @Description: 调用Web容器JS方法
     * @param str JS方法
     * @return void 返回类型
     * @throws
     */
    public void execute(String str) {
        // Native-to-page direction: runs str in the current page through a javascript: URL, with
        // no site check.
        mNewWb.loadUrl("javascript:" + str);
    }

    /**
     * @Title: showNativeCameraCallBack
     * @Description: 调用通知Web容器页面（选择图片之后）
     * @param str 图片ID
     * @return void 返回类型
     * @throws
     */
    public void showNativeCameraCallBack(String str) {
        // Answers the stored bridge callback and does nothing if no handler has stored one; the
        // callback is kept, so a later call answers it again.
        if(mCallback != null) {
            mCallback.onResult(str);
        }
    }
    
    /**
     *  返回页面，用于完成操作识别原生控件EVENT事件
     */
    public void backToFrontPage() {
        if(mCallback != null) {
            mCallback.onResult("");
        }
    }
    
    /**
     * 调用WEB容器方法
     */
    public void webCallHtmlFunc(String str) {
        // Calls a page-side bridge handler by name, with no data and no response handler.
        if(str != null) {
            mNewWb.callHandler(str);
        }
    }

    public void webCallHtmlFuncWithData(String str) {
    }

    /**
     * @Title: stop
     * @Description: 停止当前页面加载
     * @return void 返回类型
     * @throws
     */
    public void stop() {
        mNewWb.stopLoading();
    }

    /**
     * @Title: refresh
     * @Description: 刷新当前页
     * @return void 返回类型
     * @throws
     */
    public void refresh() {
        mNewWb.reload();
    }

    /**
     * @Title: goBack
     * @Description: 返回上一页
     * @return void 返回类型
     * @throws
     */
    public void goBack() {
        mNewWb.goBack();
    }

    /**
     * 
     * @Title: goForward
     * @Description: 前进
     * @return void 返回类型
     * @throws
     */
    public void goForward() {
        mNewWb.goForward();
    }

    /**
     * @Title: canGoBack
     * @Description: 判断是否能返回上页，用于控制页面布局
     * @return String 返回类型
     * @throws
     */
    public String canGoBack() {
        // Returns the answer as the string "true" or "false", not as a boolean.
        if (mNewWb.canGoBack()) {
            return "true";
        } else {
            return "false";
        }
    }

    public void clearSelfView() {
    	if(mNewWb != null) {
            // Detaches the view from its parent, then stops loading and destroys it; nulling the
            // field makes isTrustedPage false, and a second call does nothing.
            ViewParent parent = mNewWb.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mNewWb);
            }
            mNewWb.stopLoading();
            mNewWb.removeAllViews();
            mNewWb.destroy();
            mNewWb = null;
    	}
    }
}
