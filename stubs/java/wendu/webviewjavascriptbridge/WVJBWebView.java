package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for WebViewJavascriptBridge's WebView: a WebView that keeps the named handlers a page may
 * call. callHandler(name) runs the handler registered under that name with no data;
 * callHandler(name, data, callback) runs it as a page's call with data does, the handler's answer
 * going to callback.
 */
public class WVJBWebView extends WebView {
    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    public interface WVJBHandler {
        void handler(Object data, WVJBResponseCallback callback);
    }

    final Map<String, WVJBHandler> handlers = new HashMap<>();

    public WVJBWebView(Context context) { super(context); }

    public void registerHandler(String name, WVJBHandler handler) { handlers.put(name, handler); }

    public void callHandler(String name) {
        callHandler(name, null, data -> {});
    }

    /**
     * Runs a handler registered here on the native side, whereas the library's callHandler calls a
     * handler in the page's JavaScript.
     */
    public void callHandler(String name, Object data, WVJBResponseCallback callback) {
        WVJBHandler h = handlers.get(name);
        if (h != null) h.handler(data, callback);
    }
}
