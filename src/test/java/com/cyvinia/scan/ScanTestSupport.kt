/*
 * Helpers shared by the scan tests. initSdk starts both servers before the app's first page, so
 * the SDK finds them when it starts; waitFor polls a condition while draining the main looper;
 * frame draws a synthetic camera image.
 */
package com.cyvinia.scan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import com.peldelia.emp.client.core.EmpPages
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import scan.ScanSdkServer
import scan.TraceServer

/** The scan SDK as the program starts it: the EMP client's App.initOtherSDK, once the user agrees to
 * the privacy agreement the launcher asks for, with the SDK's stand-in servers up; gives the first page. */
object ScanTestSupport {
    fun initSdk(): Activity {
        ScanSdkServer.start()
        TraceServer.start()
        return EmpPages.start().get()
    }

    /** Idles the main looper until [done] holds, or fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 15_000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, such as callbacks from background loads,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        // One last idle and check after the deadline, so a late success still passes and a failure
        // names what was awaited.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", done())
    }

    /** A camera frame: a light-gray image with a dark square in the middle, where a code would be. */
    fun frame(width: Int = 640, height: Int = 480): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.LTGRAY)
        // The square covers the middle quarter of the width and the middle third of the height;
        // 640x480 gives x 240..400 and y 160..320.
        Canvas(this).drawRect(width * 3 / 8f, height / 3f, width * 5 / 8f, height * 2 / 3f, Paint().apply { color = Color.DKGRAY })
    }
}
