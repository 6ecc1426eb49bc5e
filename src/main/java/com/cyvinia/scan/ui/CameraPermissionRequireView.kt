/*
 * Inflates a camera permission prompt whose button requests the CAMERA permission, and also
 * requests it right away when it is not yet granted. The prompt is visible only while the
 * permission is missing and the system says a rationale should be shown. The host must pass
 * permission results to onRequestPermissionsResult, which re-checks the permission for request
 * code 5 and updates visibility.
 */
package com.cyvinia.scan.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import com.google.android.material.internal.ContextUtils
import com.cyvinia.scan.ui.view.R

class CameraPermissionRequireView(context: Context, attrs: AttributeSet?= null) : FrameLayout(context, attrs) {

    private val mPermissions = arrayOf(Manifest.permission.CAMERA)
    private var mOkBtn: Button? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.camera_permission_require_view, this, true)

        mOkBtn = findViewById(R.id.btn_permission_ok)
        // The context must resolve to an Activity, because the non-null assertion throws if none
        // is found.
        val mContext = ContextUtils.getActivity(context)!!
        mOkBtn?.setOnClickListener {
            // Request code 5 must match the check in onRequestPermissionsResult, or the visibility
            // will not refresh after the user answers.
            ActivityCompat.requestPermissions(mContext, mPermissions, 5)
        }

        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            )
        ) {
            val mContext = ContextUtils.getActivity(context)!!
            ActivityCompat.requestPermissions(mContext, mPermissions, 5)
        }

        // Sets the initial visibility from the current permission state, before any request result
        // has come back.
        checkPermission()

    }

    /**
     * Visible only when permission is missing and a rationale should be shown; when granted,
     * the prompt is hidden.
     */
    private fun checkPermission() {
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            )
        ) {
            val mContext = ContextUtils.getActivity(context)!!
            val hasPermission =
                ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
            // Despite its name, hasPermission holds the rationale flag, which is true when the
            // system asks for an explanation before requesting again.
            if (hasPermission) {
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        } else {
            visibility = GONE
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (5 == requestCode) {
            checkPermission()
            invalidate()
        }
    }

}
