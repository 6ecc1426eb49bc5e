/*
 * Shows a web page inside a WebView. Event 3846 reads a "url" parameter from its action and loads
 * it. The shared loading indicator starts when a page begins loading and ends when it finishes.
 * All three constructors inflate the same layout.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Action;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

@HeadFootVisibility(foot = 2, head = 0)
@UleEventEntry(methodName = "UleEventEntry")
@Lifestyle(life = 0, refresh = 0, trace = 0)
public class ProductDetail extends RelativeLayout implements IHeaderHandler {

	public static final String DES = "ProductDetail";
	private WebView webview = null;
	Context context;
	boolean isloading = false;

	public ProductDetail(Context context) {
		super(context);

		this.initView();
	}

	public ProductDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public ProductDetail(Context context, Action action) {
		super(context);
		this.initView();
	}

	private void initView() {
		// The context is taken from the view itself, so every constructor sets it the same way.
		context = this.getContext();
		this.inflate(context, R.layout.v20product_detail_com_norvavel_ule_android_lib, this);
	}

	private void load(String url) {
		// The WebView is looked up and given a new client on every load, so each page reports its
		// own start and finish.
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				sdkcontext.startLoading(context);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				sdkcontext.endLoading();
			}
		});
		webview.loadUrl(url);
		// Brings the WebView above its siblings in this layout. Zoom controls are enabled after
		// loading has started.
		webview.bringToFront();

		//开启内置缩放
		webview.getSettings().setBuiltInZoomControls(true);
		Log.d("WEB_VIEW_TAG", "scale: "+this.getResources().getDisplayMetrics().densityDpi);
	}

	@Override
	public HeaderData HeaderData() {
		HeaderData data = new HeaderData();
		data.title = this.getResources().getString(R.string.product_detail_title_com_norvavel_ule_android_lib);
		return data;
	}

	public void UleEventEntry(WGTContainer c, UleEvent e) {
		switch (e.Event) {
		case 3846: {
			UleEventByAction event = (UleEventByAction) e;
			// If the action has no "url" parameter, nothing is loaded. The value is cast to
			// String.
			if (event.action.parameters.get("url") != null) {
				getData((String) event.action.parameters.get("url"));
			}
		}
		default:
			break;
		}
	}

	public void getData(String urlstring) {

		this.load(urlstring);
	}
}
