/*
 * Updates the shared toast after an auth attempt. On success it only hides the toast. Otherwise it
 * fills in a message and an optional retry button, then shows the toast. Later checks overwrite
 * earlier ones, so code 120 outranks a negative environment type, which outranks code 120001,
 * which outranks the default message for the auth type.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.decode.utils.AuthFailException
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.MsgBtn
import com.cyvinia.scan.manager.utils.LocalStr

internal class AuthFailureUpdater(
    private val authSuccess: Boolean,
    private val config: Decode.Config,
    private val e: AuthFailException?
) {
    suspend operator fun invoke() {
        if (authSuccess) {
            CyviniaManager.hideToast(config.toastMsg)
        } else {
            config.toastMsg.msg = if (config.authType == Decode.AuthType.REMOTE) {
                LocalStr.d_remote_auth_err
            } else {
                LocalStr.d_local_auth_err
            }
            // Only remote auth gets a retry button. Its action hides this same toast before
            // reloading remote auth.
            config.toastMsg.btn = if (config.authType == Decode.AuthType.REMOTE) {
                MsgBtn(LocalStr.d_retry) {
                    CyviniaManager.hideToast(config.toastMsg)
                    CyviniaManager.reloadRemoteAuth()
                }
            } else {
                null
            }

            // When e is null, both code checks are skipped and only the auth-type message or the
            // environment check applies.
            if (e?.code == 120001) {
                config.toastMsg.msg = LocalStr.d_auth_remote_empty
                config.toastMsg.btn = null
            }

            if (CyviniaDecoder.getEnvironmentType() < 0) {
                config.toastMsg.msg = LocalStr.d_auth_appkey_error
                config.toastMsg.btn = null
            }

            if (e?.code == 120) {
                config.toastMsg.msg = LocalStr.d_auth_expire
                config.toastMsg.btn = null
            }

            CyviniaManager.showToast(config.toastMsg)
        }
    }
}
