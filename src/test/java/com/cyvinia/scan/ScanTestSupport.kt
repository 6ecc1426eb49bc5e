package com.cyvinia.scan

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.cyvinia.scan.decode.plugin.Decode
import com.cyvinia.scan.identify.plugin.Identify
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.plugin.Scan
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import scan.ScanSdkServer
import scan.TraceServer

/** The scan SDK as the EMP client's App.initOtherSDK starts it, with its stand-in servers up. */
object ScanTestSupport {
    fun initSdk() {
        ScanSdkServer.start()
        TraceServer.start()
        CyviniaManager.init("YOUR_CYVINIA_APP_ID", "YOUR_CYVINIA_DEBUG_LICENSE") {
            codeName = "YOUR_CYVINIA_DEBUG_CODE_NAME"
            install(Scan.Plugin)
            install(Decode.Plugin)
            install(Identify.Plugin)
        }
    }

    /** Idles the main looper until [done] holds, or fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5_000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", done())
    }

    /** A camera frame: a light-gray 640x480 image with a dark square where a code would be. */
    fun frame(): Bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.LTGRAY)
        for (x in 240 until 400) for (y in 160 until 320) setPixel(x, y, Color.DKGRAY)
    }
}
