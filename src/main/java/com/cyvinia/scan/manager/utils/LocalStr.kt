/*
 * Gathers, as properties of one singleton, the texts the scan manager shows in dialogs, scan
 * result messages and viewfinder overlays, each obtained by passing a string resource ID to str.
 * Kotlin runs all these initializers together, in declaration order, the first time any member of
 * LocalStr is used, and the stored results are reused after that rather than looked up again.
 */
package com.cyvinia.scan.manager.utils

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.R

//region message 名称 开头 d_[dialog message] i_[info message] p_[preview message]

@InternalCyviniaAPI
object LocalStr {

    //region 二维码权限弹窗
    val d_camera_permission_des = str(R.string.d_camera_permission_des)

    /**
     * Each property name matches its R.string resource name, so a new text needs a resource of the
     * same name, and the name's prefix should follow the d_, i_ or p_ scheme above.
     */
    val d_open_permission = str(R.string.d_open_permission)

    val d_camera_permission = str(R.string.d_camera_permission)

    val d_camera_permission_request = str(R.string.d_camera_permission_request)

    val d_confirm = str(R.string.d_confirm)

    val d_decode_unsupported = str(R.string.d_decode_unsupported)

    val d_notice = str(R.string.d_notice)

    //endregion

    //region 鉴别扫描权限弹窗
    val d_local_auth_err = str(R.string.d_local_auth_err)

    /**
     * Local and remote authentication failures get separate texts, beside those for expiry, an
     * empty remote answer and an app key error.
     */
    val d_remote_auth_err = str(R.string.d_remote_auth_err)

    val d_auth_expire = str(R.string.d_auth_expire)

    val d_auth_remote_empty = str(R.string.d_auth_remote_empty)

    val d_auth_appkey_error = str(R.string.d_auth_appkey_error)

    val d_retry = str(R.string.d_retry)

    val d_time_out = str(R.string.d_time_out)

    val d_net_error = str(R.string.d_net_error)
    //endregion

    //region 切换扫描点击
    val d_switch_scan = str(R.string.d_switch_scan)

    /**
     * These three texts belong to the control that switches between identification scanning and QR
     * scanning.
     */
    val d_cyvinia = str(R.string.d_cyvinia)

    val d_switch_qr = str(R.string.d_switch_qr)
    //endregion

    //region 二维码取景框文字
    val d_scan_code = str(R.string.d_scan_code)

    val d_scan_qr = str(R.string.d_scan_qr)
    //endregion

    //region 二维码结果弹窗

    val d_network_output = str(R.string.d_network_output)

    val d_network_output_failed = str(R.string.d_network_output_failed)

    val d_continue_scan = str(R.string.d_continue_scan)

    //endregion

    //region 鉴别扫描结果弹窗
    val i_identify = str(R.string.i_identify)

    val i_trace = str(R.string.i_trace)

    val i_device_not_adaptive = str(R.string.i_device_not_adaptive)

    val i_identify_unsupported = str(R.string.i_identify_unsupported)


    /**
     * From here on the texts explain why an identification attempt did not succeed, such as
     * distance, focus, timeout or missing data.
     */
    val i_indistinct = str(R.string.i_indistinct)

    val i_too_far = str(R.string.i_too_far)

    val i_too_close = str(R.string.i_too_close)

    val i_too_clear = str(R.string.i_too_clear)

    val i_identify_timeout = str(R.string.i_identify_timeout)

    val i_no_antifake_info = str(R.string.i_no_antifake_info)

    val i_identify_device_params_not_pass = str(R.string.i_identify_device_params_not_pass)

    val i_no_code_info = str(R.string.i_no_code_info)

    val i_not_install_identify_plugin = str(R.string.i_not_install_identify_plugin)
    //endregion

    //region 扫描取景框文字

    val p_identify_only_for_phone = str(R.string.p_identify_only_for_phone)

    /**
     * The scan head texts cover the state while a scan head runs and the prompt to press and start
     * one.
     */
    val p_in_scan_head = str(R.string.p_in_scan_head)

    val p_press_start_scan_head = str(R.string.p_press_start_scan_head)

    /**
     * One label per LED mode, including the label for the light being off.
     */
    val p_led_mode_ir = str(R.string.p_led_mode_ir)

    val p_led_mode_exir = str(R.string.p_led_mode_exir)

    val p_led_mode_nature = str(R.string.p_led_mode_nature)

    val p_led_mode_uv = str(R.string.p_led_mode_uv)

    val p_led_mode_close = str(R.string.p_led_mode_close)

    /**
     * Six scale mode labels follow, one per mode from normal through custom, listed without blank
     * lines between them.
     */
    val p_scale_mode_normal = str(R.string.p_scale_mode_normal)
    val p_scale_mode_big = str(R.string.p_scale_mode_big)
    val p_scale_mode_small = str(R.string.p_scale_mode_small)
    val p_scale_mode_micro = str(R.string.p_scale_mode_micro)
    val p_scale_mode_mix = str(R.string.p_scale_mode_mix)
    val p_scale_mode_custom = str(R.string.p_scale_mode_custom)
    //endregion


}
//endregion
