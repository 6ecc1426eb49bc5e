/*
 * Configures a pared-down identify view: on creation it hides the bottom bar and switches identify
 * on, and each scan config passed in is forced into Identify mode with IdentifyAnalyzer before the
 * torch setting and the parent's handling apply.
 */
package com.cyvinia.scan.identify.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.cyvinia.scan.identify.analyzer.IdentifyAnalyzer
import com.cyvinia.scan.ui.cofig.ScanViewConfig
import com.cyvinia.scan.ui.common.ScanMode

/**
 * ######################################################
 * desc   : 二维码鉴伪 UI部分，自己不显示就可以自定义样式了.
 * ######################################################
 */
class CyviniaSimpleIdentifyView(context: Context, attrs: AttributeSet? = null) :
    CyviniaIdentifyView(context, attrs) {

    init { // 默认朴素样式
        findViewById<View>(R.id.bottom_bar).visibility = View.GONE
        toggleIdentify(true)
    }

    override fun setScanConfig(config: ScanViewConfig) {
        setAnalyzer(IdentifyAnalyzer)
        config.scanMode = ScanMode.Identify
        enableTorch(config.enableTorch)
        super.setScanConfig(config)
    }
}
