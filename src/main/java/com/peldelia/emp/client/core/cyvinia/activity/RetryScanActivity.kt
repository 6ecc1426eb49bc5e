/*
 * Shows a screen whose back and retry buttons both call onBackPressed, so either one closes it and
 * returns to the screen below, with a light status bar.
 */
package com.peldelia.emp.client.core.cyvinia.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.peldelia.emp.client.core.R

class RetryScanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_retry_scan)

        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        // Retry has no action of its own: going back to ScanActivity lets its onResume restart
        // decoding.
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            onBackPressed()
        }
    }

}
