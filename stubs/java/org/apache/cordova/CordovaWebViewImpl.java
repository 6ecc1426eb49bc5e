package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;
import java.util.List;

/** Stand-in for Cordova: a Cordova view on a plain WebView engine. */
public class CordovaWebViewImpl {
    /** the engine: the WebView itself */
    public static class Engine {
        final WebView webView;

        Engine(WebView webView) { this.webView = webView; }
    }

    private final Engine engine;
    CordovaInterfaceImpl cordova;
    List<PluginEntry> plugins;
    CordovaPreferences preferences;

    public CordovaWebViewImpl(Engine engine) { this.engine = engine; }

    public static Engine createEngine(Context context, CordovaPreferences preferences) {
        return new Engine(new WebView(context));
    }

    /**
     * Only stores its arguments, unlike Cordova, whose init also builds the plug-in manager and
     * loads the plug-ins.
     */
    public void init(CordovaInterfaceImpl cordova, List<PluginEntry> plugins, CordovaPreferences preferences) {
        this.cordova = cordova;
        this.plugins = plugins;
        this.preferences = preferences;
        engine.webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebView getWebView() { return engine.webView; }
}
