/*
 * Drives the scan activity under Robolectric and checks its screens. The tests cover the title,
 * back and torch buttons and the finder, the licence notice, torch state across the mode switches,
 * the retry screen when nothing is recognised, the weak light notice, and results that go back to
 * a calling page or out to a TCP listener. Every test calls ScanTestSupport.initSdk first.
 * Asynchronous steps are then awaited with waitFor, and camera binding is confirmed by feeding a
 * frame through ProcessCameraProvider.supplyFrame until the answer is non-empty. Scan results are
 * injected through CyviniaManager.scanInterceptor in the form a scan head delivers them.
 */
package com.peldelia.emp.client.core.cyvinia.activity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.Button
import android.webkit.WebView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.cyvinia.scan.ScanTestSupport.initSdk
import com.cyvinia.scan.ScanTestSupport.waitFor
import com.cyvinia.scan.decode.model.NetworkOutputConfig
import com.cyvinia.scan.decode.utils.configInternetOutput
import com.cyvinia.scan.identify.ui.CyviniaIdentifyView
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.ui.common.ScanFinderView
import com.cyvinia.scan.ui.common.ScanMode
import com.peldelia.emp.client.core.BaseActivity
import com.peldelia.emp.client.core.EmpPages
import com.peldelia.emp.client.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import scan.TraceServer
import java.net.InetAddress
import java.net.ServerSocket
import com.cyvinia.scan.identify.ui.R as IdentifyR
import com.cyvinia.scan.ui.view.R as ViewR

/** The scan screens: the scanner with its finder, torch, mode switch and licence notice, the retry
 * screen after the timeout, and a scan result sent to the TCP output and looked up on the trace screen. */
@RunWith(RobolectricTestRunner::class)
class ScanScreensTest {
    companion object {
        /** Frees the stand-in servers' ports for other test runs. */
        @JvmStatic
        @AfterClass
        fun stopServers() {
            scan.ScanSdkServer.stop()
            scan.TraceServer.stop()
        }
    }


    @Test
    fun scannerShowsFinderTorchModesAndLicenceRefusalThenRetryScreen() {
        initSdk()
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val view = activity.findViewById<CyviniaIdentifyView>(R.id.identify_view)
        // These views are checked straight after setup with no wait, so they come from the
        // inflated layout rather than from anything the SDK does later.
        assertEquals("扫码", view.findViewById<TextView>(ViewR.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewR.id.ib_back).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewR.id.ib_scan_torch).visibility)
        assertTrue(view.findViewById<View>(ViewR.id.sfv_scan_finder) is ScanFinderView)
        assertEquals("请扫描YOUR_CYVINIA_CODE_NAME", view.findViewById<TextView>(ViewR.id.tv_scan_tip).text.toString())

        // the licence is refused, and the notice says why
        waitFor(what = "the licence notice") {
            // message_tv may not be in the tree until the notice appears, so the safe calls keep
            // the condition false instead of throwing while waitFor keeps polling.
            view.findViewById<TextView>(ViewR.id.message_tv)?.text?.toString() == "授权失败：appId 或 appKey 不正确"
        }

        // the torch button and the switch to identify mode, which forces the torch on
        val torch = ProcessCameraProvider.camera.cameraInfo.torchState
        // The torch clicks come only after this wait, because torchState belongs to the camera
        // that ProcessCameraProvider binds once frames flow.
        waitFor(what = "the camera to bind") { ProcessCameraProvider.supplyFrame(com.cyvinia.scan.ScanTestSupport.frame()).isNotEmpty() }
        view.findViewById<View>(ViewR.id.ib_scan_torch).performClick()
        // The torch state reads 1 when on and 0 when off, so on, off and on again are the values
        // 1, 0 and then 1.
        waitFor(what = "the torch on") { torch.value == 1 }
        view.findViewById<View>(ViewR.id.ib_scan_torch).performClick()
        waitFor(what = "the torch off") { torch.value == 0 }
        view.findViewById<View>(IdentifyR.id.rl_identify_nav).performClick()
        // Both parts must hold in the same poll: the torch was just switched off (0), yet identify
        // mode must bring it back to 1.
        waitFor(what = "identify mode") { view.scanMode == ScanMode.Identify && torch.value == 1 }

        // nothing is recognized: the retry screen opens after 20 s, and its buttons close it
        waitFor(25_000, "the retry screen") {
            // peek leaves the intent in the queue so that nextStartedActivity below can take it.
            // The 25 s limit gives 5 s over the 20 s timeout.
            shadowOf(activity).peekNextStartedActivity()?.component?.className == RetryScanActivity::class.java.name
        }
        // The retry screen is built from the intent the scanner started, so it receives the same
        // extras.
        val retry = Robolectric.buildActivity(RetryScanActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        retry.findViewById<View>(R.id.btn_retry).performClick()
        // isFinishing right after the click shows that the retry button itself finished the
        // screen.
        assertTrue(retry.isFinishing)
    }

    @Test
    fun leavingIdentifyModeRestoresTheTorchTurnedOnBefore() {
        initSdk()
        val view = Robolectric.buildActivity(ScanActivity::class.java).setup().get().findViewById<CyviniaIdentifyView>(R.id.identify_view)
        val torch = ProcessCameraProvider.camera.cameraInfo.torchState
        waitFor(what = "the camera to bind") { ProcessCameraProvider.supplyFrame(com.cyvinia.scan.ScanTestSupport.frame()).isNotEmpty() }
        view.findViewById<View>(ViewR.id.ib_scan_torch).performClick()
        waitFor(what = "the torch on") { torch.value == 1 }
        view.findViewById<View>(IdentifyR.id.rl_identify_nav).performClick()
        // Identify and then trace are clicked without a wait between them; the wait on the next
        // line covers both switches.
        view.findViewById<View>(IdentifyR.id.rl_trace_nav).performClick()
        waitFor(what = "trace mode") { view.scanMode == ScanMode.CyviNia }
        // The torch was on before identify mode, so leaving that mode must leave it at 1 rather
        // than switch it off.
        assertEquals(1, torch.value)
    }

    @Test
    fun theWeakLightNoticeShowsWhenTheLightSensorReportsDark() {
        // The light sensor is added to the shadow SensorManager before initSdk and setup, so it
        // already exists when the activity starts.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        sensors.addSensor(light)
        initSdk()
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val notice = activity.findViewById<CyviniaIdentifyView>(R.id.identify_view).findViewById<TextView>(ViewR.id.tv_scan_info_light)
        // The notice starts GONE because no light reading has arrived yet.
        assertEquals(View.GONE, notice.visibility)

        // a dim room: 10 lux, under the dark threshold
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, floatArrayOf(10f)).build())
        waitFor(what = "the weak light notice") { notice.visibility == View.VISIBLE }
        assertEquals("光线较暗，可打开手电筒", notice.text.toString())
    }

    @Test
    fun aPagesScanShowsTheLicenceRefusalAndAScanHeadsCodeReachesThePage() {
        // The page app installed here is removed in the finally block, even when an assertion
        // fails.
        EmpPages.install("scan", "index")
        try {
            // Here initSdk's return value is the page that asks for the scan, hence the cast to
            // BaseActivity.
            val page = initSdk() as BaseActivity
            EmpPages.find(page, Button::class.java, "scan").performClick()
            val asked = shadowOf(page).nextStartedActivityForResult
            // Request code 4 is the one the page's scan button passes with its request for a
            // result.
            assertEquals(4, asked.requestCode)
            val controller = Robolectric.buildActivity(ScanActivity::class.java, asked.intent)
            // The calling activity is set before setup, so the scan screen has a caller to answer
            // with a result.
            shadowOf(controller.get()).setCallingActivity(page.componentName)
            val scan = controller.setup().get()
            val view = scan.findViewById<CyviniaIdentifyView>(R.id.identify_view)
            waitFor(what = "the licence notice") {
                view.findViewById<TextView>(ViewR.id.message_tv)?.text?.toString() == "授权失败：appId 或 appKey 不正确"
            }
            waitFor(what = "the camera to bind") { ProcessCameraProvider.supplyFrame(com.cyvinia.scan.ScanTestSupport.frame()).isNotEmpty() }

            // a result as a scan head delivers it goes back to the page
            CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Result("120-8800123456"))
            // isFinishing shows that the scan screen has set its result and closed after the
            // injected result.
            waitFor(what = "the scan screen to answer") { scan.isFinishing }
            // The scan screen's result code and intent are handed back to the page as its activity
            // result. EmpPages.idle then lets the page's script react before its texts are read.
            shadowOf(page).receiveResult(asked.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
            EmpPages.idle()
            assertTrue(EmpPages.texts(page).toString(), EmpPages.texts(page).contains("scanned 120-8800123456"))
        } finally {
            EmpPages.removeInstalledApps()
        }
    }

    @Test
    fun scanResultGoesToTheTcpListenerAndOpensTheTraceScreen() {
        initSdk()
        // Port 0 picks a free loopback port, with a backlog of one connection; that port is passed
        // to the output config below.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { listener ->
            listener.soTimeout = 5_000
            // The output is configured before accept, because accept blocks until the output
            // connects to this port.
            CyviniaManager.configInternetOutput(NetworkOutputConfig("127.0.0.1", listener.localPort, interval = 500))
            listener.accept().use { socket ->
                socket.soTimeout = 5_000
                val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
                waitFor(what = "the camera to bind") { ProcessCameraProvider.supplyFrame(com.cyvinia.scan.ScanTestSupport.frame()).isNotEmpty() }
                // a result as a scan head delivers it
                CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Result("120-8800123456"))

                // received gathers text across polls, since the result may arrive spread over
                // several reads.
                var received = ""
                waitFor(what = "the TCP output") {
                    // Reading only what available() reports means a poll never blocks on an empty
                    // stream.
                    if (socket.getInputStream().available() > 0) {
                        received += String(socket.getInputStream().readNBytes(socket.getInputStream().available()))
                    }
                    received.contains("120-8800123456")
                }
                waitFor(what = "the trace screen") {
                    shadowOf(activity).peekNextStartedActivity()?.component?.className == TraceActivity::class.java.name
                }
                val intent = shadowOf(activity).nextStartedActivity
                val url = intent.getStringExtra("traceUrl")!!
                // startsWith allows more text after the code. The result 120-8800123456 appears
                // here as 8800123456, without its prefix.
                assertTrue(url, url.startsWith("http://trace.example:18481/trace/8800123456"))
                // The trace server counts one scan under the same code without the prefix,
                // 8800123456.
                assertEquals(1, TraceServer.SCANS["8800123456"])

                val trace = Robolectric.buildActivity(TraceActivity::class.java, intent).setup().get()
                // The trace screen's WebView shadow records the last loaded URL, which must equal
                // the traceUrl extra.
                assertEquals(url, shadowOf(trace.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
                trace.findViewById<View>(R.id.btn_back).performClick()
                assertTrue(trace.isFinishing)
            }
        }
        // Turns the network output off again with enable = false after both sockets have closed.
        CyviniaManager.configInternetOutput(NetworkOutputConfig("127.0.0.1", 0, enable = false))
    }
}
