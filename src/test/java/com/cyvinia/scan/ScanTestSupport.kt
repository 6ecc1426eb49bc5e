package com.cyvinia.scan

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.content.Context
import com.peldelia.emp.client.core.App
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scan.ScanSdkServer
import scan.TraceServer

/** The scan SDK as the program starts it: the EMP client's App.initOtherSDK, once the privacy
 * agreement is accepted, with the SDK's stand-in servers up. */
object ScanTestSupport {
    fun initSdk() {
        ScanSdkServer.start()
        TraceServer.start()
        val app = RuntimeEnvironment.getApplication() as App
        app.getSharedPreferences("appPrivacyAgreement", Context.MODE_PRIVATE).edit()
            .putString("isFirstOpenApp", """{"value":"true"}""").commit()
        app.initOtherSDK()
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
