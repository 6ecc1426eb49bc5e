/*
 * Holds the title, display flags, scan mode, torch state, analysis channel and callbacks for a
 * scan view. The constructor is private, so instances come only from the nested Builder. Each
 * Builder setter writes straight into one private instance and returns the Builder for chaining.
 * build() hands back that same instance, not a copy, so setters called after build() still change
 * the returned config. Any field left unset keeps its default.
 */
package com.cyvinia.scan.ui.cofig

import com.cyvinia.scan.model.ScanResult
import com.cyvinia.scan.ui.common.ScanMode
import kotlinx.coroutines.channels.Channel

class ScanViewConfig  private constructor() {

  var title: String = ""
  var showTorch:Boolean = true
  var showBack:Boolean = true //显示顶部返回按钮
  var scanMode: ScanMode = ScanMode.CyviNia
  var isSynchronized: Boolean = true
  var enableTorch: Boolean = false // 是否开启闪光灯
  /**
   * Each config gets its own buffered Channel by default; passing one in through analysisAction()
   * replaces it, so the caller and the view can hold the same channel.
   */
  var analysisAction: Channel<Boolean> = Channel(Channel.BUFFERED)
  var onBack: () -> Unit = {}
  var showPermissionTip:Boolean = true //是否显示摄像头无权限的提示页面
  var onScanModeChanged: (ScanMode) -> Unit = {}
  var onTorchEnabled: (Boolean) -> Unit = {}
  /**
   * The default handler ignores the result and returns false.
   */
  var onResult: (ScanResult) -> Boolean = { false }

  class Builder {
    private val config = ScanViewConfig()

    fun title(title: String): Builder {
      config.title = title
      return this
    }

    fun showTorch(showTorch: Boolean): Builder {
      config.showTorch = showTorch
      return this
    }

    fun showBack(showBack: Boolean): Builder {
      config.showBack = showBack
      return this
    }

    fun scanMode(scanMode: ScanMode): Builder {
      config.scanMode = scanMode
      return this
    }

    fun isSynchronized(isSynchronized: Boolean): Builder {
      config.isSynchronized = isSynchronized
      return this
    }

    fun enableTorch(enableTorch: Boolean): Builder {
      config.enableTorch = enableTorch
      return this
    }

    fun analysisAction(analysisAction: Channel<Boolean>): Builder {
      config.analysisAction = analysisAction
      return this
    }

    fun onBack(onBack: () -> Unit): Builder {
      config.onBack = onBack
      return this
    }

    fun showPermissionTip(showPermissionTip: Boolean): Builder{
      config.showPermissionTip = showPermissionTip
      return this
    }

    fun onScanModeChanged(onScanModeChanged: (ScanMode) -> Unit): Builder {
      config.onScanModeChanged = onScanModeChanged
      return this
    }

    fun onTorchEnabled(onTorchEnabled: (Boolean) -> Unit): Builder {
      config.onTorchEnabled = onTorchEnabled
      return this
    }

    fun onResult(onResult: (ScanResult) -> Boolean): Builder {
      config.onResult = onResult
      return this
    }

    fun build(): ScanViewConfig {
      return config
    }
  }
}
