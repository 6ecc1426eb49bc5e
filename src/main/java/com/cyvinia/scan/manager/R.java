package com.cyvinia.scan.manager;

public final class R {
    private R() { }

    public static final class string {
        public static final int d_auth_appkey_error = 2131886216;
        public static final int d_auth_expire = 2131886217;
        public static final int d_auth_remote_empty = 2131886218;
        public static final int d_camera_permission = 2131886219;
        public static final int d_camera_permission_des = 2131886220;
        public static final int d_camera_permission_request = 2131886221;
        public static final int d_confirm = 2131886222;
        public static final int d_continue_scan = 2131886223;
        public static final int d_decode_unsupported = 2131886224;
        public static final int d_focus_fail = 2131886225;
        public static final int d_identify_code = 2131886226;
        public static final int d_light_weak = 2131886227;
        public static final int d_local_auth_err = 2131886228;
        public static final int d_net_error = 2131886229;
        public static final int d_network_output = 2131886230;
        public static final int d_network_output_failed = 2131886231;
        public static final int d_notice = 2131886232;
        public static final int d_open_permission = 2131886233;
        public static final int d_remote_auth_err = 2131886234;
        public static final int d_retry = 2131886235;
        public static final int d_scan_code = 2131886236;
        public static final int d_scan_qr = 2131886237;
        public static final int d_switch_qr = 2131886238;
        public static final int d_switch_scan = 2131886239;
        public static final int d_time_out = 2131886240;
        public static final int d_cyvinia = 2131886241;
        public static final int i_device_not_adaptive = 2131886305;
        public static final int i_identify = 2131886306;
        public static final int i_identify_device_params_not_pass = 2131886307;
        public static final int i_identify_timeout = 2131886308;
        public static final int i_identify_unsupported = 2131886309;
        public static final int i_indistinct = 2131886310;
        public static final int i_no_antifake_info = 2131886311;
        public static final int i_no_code_info = 2131886312;
        public static final int i_not_install_identify_plugin = 2131886313;
        public static final int i_too_clear = 2131886314;
        public static final int i_too_close = 2131886315;
        public static final int i_too_far = 2131886316;
        public static final int i_trace = 2131886317;
        public static final int p_identify_only_for_phone = 2131886611;
        public static final int p_in_scan_head = 2131886612;
        public static final int p_led_mode_close = 2131886613;
        public static final int p_led_mode_exir = 2131886614;
        public static final int p_led_mode_ir = 2131886615;
        public static final int p_led_mode_nature = 2131886616;
        public static final int p_led_mode_uv = 2131886617;
        public static final int p_press_start_scan_head = 2131886618;
        public static final int p_scale_mode_big = 2131886619;
        public static final int p_scale_mode_custom = 2131886620;
        public static final int p_scale_mode_micro = 2131886621;
        public static final int p_scale_mode_mix = 2131886622;
        public static final int p_scale_mode_normal = 2131886623;
        public static final int p_scale_mode_small = 2131886624;
        private string() { }
    }
}
