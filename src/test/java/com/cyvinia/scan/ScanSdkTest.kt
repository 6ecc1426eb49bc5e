/*
 * Robolectric tests of the scan SDK. The first two start the app with ScanSdkServer and
 * TraceServer through initSdk: one checks that a refused licence blocks decoding while camera
 * frames still reach the analyzer, the other that device and code parameters arrive from the
 * server. The last two call the identify code directly. CyviniaManager and CyviniaIdentifier are
 * shared objects, so state can carry from one test to the next.
 */
package com.cyvinia.scan

import android.graphics.Bitmap
import androidx.camera.lifecycle.ProcessCameraProvider
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.common.model.network.EncodeParam
import com.cyvinia.core.common.model.network.IdentifyGroupModel
import com.cyvinia.core.common.model.network.ParamArea
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.decode.utils.AuthFailException
import com.cyvinia.core.identify.DeviceIndicatorAParam
import com.cyvinia.core.identify.IdentifyResult
import com.cyvinia.core.identify.IdentityType
import com.cyvinia.core.identify.IndicatorAParam
import com.cyvinia.core.identify.classifyIdentity
import com.cyvinia.scan.ScanTestSupport.frame
import com.cyvinia.scan.ScanTestSupport.initSdk
import com.cyvinia.scan.ScanTestSupport.waitFor
import com.cyvinia.scan.identify.plugin.Identify
import com.cyvinia.scan.identify.utils.CyviniaIdentifier
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.AnalyzeInterceptor
import com.cyvinia.scan.manager.plugin.plugin
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.plugin.Scan
import com.peldelia.emp.client.core.cyvinia.activity.ScanActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** The scan SDK's jobs below its screens: licence, decode, device and code parameters, identify rules. */
@RunWith(RobolectricTestRunner::class)
class ScanSdkTest {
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
    fun cameraFramesReachTheAnalyzerButTheLicenceRefusesDecoding() {
        initSdk()
        // the licence library refuses the credentials and any auth content
        assertTrue(CyviniaDecoder.getEnvironmentType() < 0)
        val refused = assertThrows(AuthFailException::class.java) { CyviniaDecoder.loadAuthByContent("auth-content") }
        assertNotEquals(0, refused.code)
        assertNull(CyviniaDecoder.decodeByBitmap(frame()))
        // isAuth is set by the licence load the SDK starts in the background, so it is polled
        // rather than read once.
        waitFor(what = "the licence load at install") { CyviniaManager.isAuth.value == false }

        // a frame from the camera reaches the analyzer, which yields no result behind the licence gate
        val analyzed = AtomicInteger()
        // Counts every frame that reaches the Before step of the analyzer chain and returns the
        // receiver.
        CyviniaManager.analyzeInterceptor.intercept(AnalyzeInterceptor.Before) { analyzed.incrementAndGet(); this }
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        // Frames are pushed until supplyFrame's result is non-empty, which the test takes as the
        // camera being bound.
        waitFor(what = "the camera to bind") { ProcessCameraProvider.supplyFrame(frame()).isNotEmpty() }
        waitFor(what = "the frame to be analyzed") { analyzed.get() > 0 }
        // Gives any decode result time to start a result screen; none may start while the licence
        // blocks decoding.
        Thread.sleep(300)
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // the scan plugin's snapshot of the finder area comes from the next frame
        var snapshot: Bitmap? = null
        // The callback fires on a later frame, so a frame is supplied right after the request.
        CyviniaManager.plugin(Scan.Plugin).getViewFinderImage { snapshot = it }
        ProcessCameraProvider.supplyFrame(frame(1080, 1920))
        waitFor(what = "the finder snapshot") { snapshot != null }
        // The width is set by the finder area, not by the frame's 1080 pixels.
        assertEquals(480, snapshot!!.width)
    }

    @Test
    fun deviceAndCodeParametersLoadFromTheServer() {
        initSdk()
        // Device parameters load in the background, and deviceIsAdaptive turns true once they
        // arrive.
        waitFor(what = "device parameters") { DeviceParamsHelper.deviceIsAdaptive.value }
        val device = runBlocking { DeviceParamsHelper.getDeviceParam() }!!
        assertEquals(0.8f, device.umPerPxMin)
        assertEquals(2.2f, DeviceParamsHelper.zoomRatio.value)
        waitFor(what = "the remote scale sequence") {
            // contentEquals compares the arrays element by element; equals on arrays would only
            // compare references.
            CyviniaDecoder.config.weco.scaleSequence.contentEquals(floatArrayOf(1f, 1.25f, 1.5f))
        }

        val identify = CyviniaManager.plugin(Identify.Plugin)
        // The identify plugin has its own getDeviceParam, checked here through its focusFactorMin.
        assertEquals(0.05f, runBlocking { identify.getDeviceParam() }!!.focusFactorMin)
        val code = DecodeResult(code = "8800123456", subCode = "120")
        // Code parameters are fetched per code and sub-code, and data class equality checks all
        // six fields.
        assertEquals(EncodeParam(4f, 1f, 600f, IdentifyGroupModel.NORMAL, 160f, 0f), runBlocking { identify.getCodeParam(code) })
        // An unknown code throws rather than giving null.
        assertThrows(IllegalStateException::class.java) { runBlocking { identify.getCodeParam(code.copy(code = "404")) } }
    }

    /**
     * classifyIdentity is a plain function, so this test needs no initSdk.
     */
    @Test
    fun identifyClassifiesOneFrameByTheDeviceBands() {
        val encode = EncodeParam(4f, 1f, 600f, IdentifyGroupModel.NORMAL, 160f)   // standard size 1.058
        val device = DeviceIndicatorAParam(ParamArea(0f, 0f, 0f, 0f), 0.5f, 0.05f, 3.5f, 1f,
            umPerPxClose = null, umPerPxFar = null, details = emptyList())
        // This local frame builds an IndicatorAParam and hides the bitmap frame imported from
        // ScanTestSupport; only its second value s, grayVar and umPerPx vary.
        fun frame(s: Float, grayVar: Float = 1f, umPerPx: Float = 1f) =
            IndicatorAParam(1f, s, 8f, 0f, grayVar, umPerPx, 1f, 200f, 40f, 0f, 0f, 0f, 0f, 1f)
        // With a standard size of 1.058, an s of 1.0 counts as real, 0.5 as fake and 1.5 as
        // unknown.
        assertEquals(IdentityType.REAL, classifyIdentity(frame(1.0f), encode, device))
        assertEquals(IdentityType.FAKE, classifyIdentity(frame(0.5f), encode, device))
        assertEquals(IdentityType.UNKNOWN, classifyIdentity(frame(1.5f), encode, device))
        // Low gray variance overrides an otherwise real size and gives a blurry verdict.
        assertEquals(IdentityType.IMAGE_BLURRY, classifyIdentity(frame(1.0f, grayVar = 0.01f), encode, device))
        // A umPerPx of 0.1 on its own turns the same frame fake.
        assertEquals(IdentityType.FAKE, classifyIdentity(frame(1.0f, umPerPx = 0.1f), encode, device))
    }

    /**
     * runBlocking's value is the last assertEquals, which is Unit, so JUnit still sees a void
     * test.
     */
    @Test
    fun identifyVerdictNeedsAgreeingFrames() = runBlocking {
        val real = IdentifyResult("8800123456", "120", IdentityType.REAL)
        val fake = real.copy(result = IdentityType.FAKE)
        // CyviniaIdentifier keeps its counts between calls, so it is reset first; the blocks below
        // then run without a reset, each starting from the previous verdict.
        CyviniaIdentifier.reset()
        // all real: two frames
        assertFalse(CyviniaIdentifier.handleResult(real))
        assertTrue(CyviniaIdentifier.handleResult(real))
        assertEquals(false, CyviniaIdentifier.isFake)
        // all fake: five frames
        repeat(4) { assertFalse(CyviniaIdentifier.handleResult(fake)) }
        assertTrue(CyviniaIdentifier.handleResult(fake))
        assertEquals(true, CyviniaIdentifier.isFake)
        // mixed: ten agreeing frames after the change
        assertFalse(CyviniaIdentifier.handleResult(real))
        repeat(9) { assertFalse(CyviniaIdentifier.handleResult(fake)) }
        assertTrue(CyviniaIdentifier.handleResult(fake))
        assertEquals(true, CyviniaIdentifier.isFake)
    }
}
