/*
 * Shows, in a WebView, the trace page whose URL ScanActivity passes under "traceUrl", with a back
 * button that closes the screen.
 */
package com.peldelia.emp.client.core.cyvinia.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.peldelia.emp.client.core.R

class TraceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_trace)
        // If the extra is missing, this falls back to an empty string, which is passed to loadUrl
        // unchanged.
        val url = intent.getStringExtra("traceUrl") ?: ""
        findViewById<WebView>(R.id.webView).apply {
            initWebView(this)
            loadUrl(url)
        }
        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Turns on JavaScript, DOM storage and media playback without a user gesture for the trace
     * page.
     */
    private fun initWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = false
        }
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()
    }
}
