/*
 * Runs a camera scanner and turns a recognized code into either a result for the caller or a trace
 * page. When started for a result, the scanned text is returned at once. Otherwise the scan goes
 * to TraceInfoHelper off the main thread, and a non-blank URL opens TraceActivity. Decoding and a
 * 20 second timeout are switched together by startPauseDecode, which onResume and onPause drive,
 * so the timer only counts while the view analyzes frames. If the timeout fires, RetryScanActivity
 * opens on top, and coming back from it resumes decoding through onResume.
 */
package com.peldelia.emp.client.core.cyvinia.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope

import com.peldelia.emp.client.core.R
import com.peldelia.emp.client.core.cyvinia.util.TraceInfoHelper
import com.cyvinia.scan.identify.ui.CyviniaIdentifyView
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.model.ScanResult
import com.cyvinia.scan.ui.cofig.ScanViewConfig

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanActivity : AppCompatActivity() {

    /**
     * Built lazily on first use in onCreate; a scan mode change restarts the 20 second countdown,
     * and each result goes to onScanResult.
     */
    private val config: ScanViewConfig by lazy {
        ScanViewConfig.Builder()
            .title("扫码")
            .showBack(true)
            .onScanModeChanged { restartTimer() }
            .onResult { onScanResult(it); false }
            .onBack { onBackPressed() }
            .build()
    }

    private lateinit var identifyView: CyviniaIdentifyView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, and with the transparent status bar the camera
        // view can fill the whole screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        CyviniaManager.bindLifecycle(this)
        setContentView(R.layout.activity_scan)
        identifyView = findViewById(R.id.identify_view)
        identifyView.bindLifecycleOwner(this)
        identifyView.setScanConfig(config)
        identifyView.startCamera()
    }

    override fun onResume() {
        super.onResume()
        this.startPauseDecode(true)
    }

    override fun onPause() {
        super.onPause()
        this.startPauseDecode(false)
    }

    private fun onScanResult(scanResult: ScanResult) {
        // Started for a result (a page's baseCapacityBridge.openScan): the code goes back under "twocode".
        if (callingActivity != null) {
            setResult(RESULT_OK, Intent().putExtra("twocode", scanResult.text))
            finish()
            return
        }
        // Stops analysis and the timeout while the lookup runs, so no second result arrives and
        // the retry screen cannot open meanwhile.
        startPauseDecode(false)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val traceUrl = TraceInfoHelper.getTraceInfoByCyvinia(scanResult)
                // A blank URL means there is nothing to show, so scanning simply resumes; after
                // TraceActivity opens, this screen's onResume restarts scanning on return.
                if (traceUrl.isNotBlank()) {
                    withContext(Dispatchers.Main) {
                        Intent(this@ScanActivity, TraceActivity::class.java).apply {
                            putExtra("traceUrl", traceUrl)
                            startActivity(this)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        startPauseDecode(true)
                    }
                }
            } catch (e: Exception) {
                // Scanning stays paused until the user dismisses the dialog.
                withContext(Dispatchers.Main) {
                    showMessage(e.message ?: "") {
                        startPauseDecode(true)
                    }
                }
            }
        }
    }

    private fun startPauseDecode(isStart: Boolean) {
        identifyView.setIsAnalyze(isStart)
        if (isStart) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    private var timer: Timer? = null

    // Opens the retry screen if nothing has been recognized within 20 seconds
    private fun startTimer() {
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    startActivity(
                        Intent(this@ScanActivity, RetryScanActivity::class.java),
                    )
                }
            }, 20 * 1000)
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so startTimer always builds a new one.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    private fun restartTimer() {
        stopTimer()
        startTimer()
    }

    private fun showMessage(message: String, onClick: () -> Unit) {
        AlertDialog.Builder(this).apply {
            setTitle("提示").setMessage(message).setPositiveButton("知道了") { di, _ ->
                onClick()
                di.dismiss()
            }
        }.create().run {
            show()
        }
    }
}
