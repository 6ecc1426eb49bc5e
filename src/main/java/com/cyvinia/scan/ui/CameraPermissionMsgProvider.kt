/*
 * Builds a new Msg with a fixed camera-permission prompt, and clicking it opens the settings
 * screen through the held context.
 */
package com.cyvinia.scan.ui

import android.content.Context
import com.cyvinia.scan.manager.model.Msg

class CameraPermissionMsgProvider(private val context: Context) : () -> Msg {
    override fun invoke() : Msg {
        return Msg(
            "扫描功能需要使用相机权限，点击去设置",
            true,
            true,
            onClick = {
                context.startSettingActivity()
            }
        )
    }
}
