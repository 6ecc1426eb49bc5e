package com.cyvinia.scan.ui.view;

public final class R {

    public static final class attr {
        public static final int fullscreenBackgroundColor = 2130969098;
        public static final int fullscreenTextColor = 2130969099;

        private attr() {
        }
    }

    public static final class color {
        public static final int background = 2131099679;
        public static final int black_overlay = 2131099685;
        public static final int black_trans = 2131099686;
        public static final int blue = 2131099687;
        public static final int blue_100 = 2131099688;
        public static final int blue_500 = 2131099689;
        public static final int blue_500_pressed = 2131099690;
        public static final int gray_200 = 2131099791;
        public static final int gray_400 = 2131099792;
        public static final int gray_500 = 2131099793;
        public static final int gray_900 = 2131099794;
        public static final int gray_900_trans = 2131099795;
        public static final int light_blue_600 = 2131099853;
        public static final int light_blue_900 = 2131099854;
        public static final int light_blue_A200 = 2131099855;
        public static final int light_blue_A400 = 2131099856;
        public static final int on_background = 2131100526;
        public static final int on_primary = 2131100527;
        public static final int on_surface = 2131100528;
        public static final int on_surface_title = 2131100529;
        public static final int orange_400 = 2131100530;
        public static final int progress_gray = 2131100541;
        public static final int red_100 = 2131100550;
        public static final int red_400 = 2131100551;
        public static final int scan_primary = 2131100567;
        public static final int surface = 2131100576;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_snack_bar_btn = 2131230871;
        public static final int btn_white_corners_bgc = 2131230886;
        public static final int btn_white_corners_bgc_pressed = 2131230887;
        public static final int change_scan_mode_btn_bgc = 2131230888;
        public static final int change_scan_mode_btn_bgc_pressed = 2131230889;
        public static final int dialog_background = 2131230904;
        public static final int dialog_divider = 2131230905;
        public static final int permision_ok_btn_bgc = 2131231210;
        public static final int permission_ok_btn_bgc_normal = 2131231211;
        public static final int permission_ok_btn_bgc_pressed = 2131231212;
        public static final int snack_bar_bgc = 2131231252;
        public static final int snack_bar_bgc_err = 2131231253;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn = 2131296368;
        public static final int btn_change_scan_mode = 2131296371;
        public static final int btn_ok = 2131296384;
        public static final int btn_permission_ok = 2131296385;
        public static final int ib_back = 2131296581;
        public static final int ib_cube_switch = 2131296582;
        public static final int ib_scan_torch = 2131296583;
        public static final int ll_container = 2131296691;
        public static final int ll_head_container = 2131296693;
        public static final int ll_scan_info_container = 2131296700;
        public static final int message_tv = 2131296745;
        public static final int pv_scan = 2131296877;
        public static final int sfv_scan_finder = 2131296949;
        public static final int snack_bar_view = 2131296967;
        public static final int tip_image = 2131297046;
        public static final int topActionContainer = 2131297053;
        public static final int topActionContainerLeft = 2131297054;
        public static final int tv_scan_info_focus = 2131297134;
        public static final int tv_scan_info_light = 2131297135;
        public static final int tv_scan_mode_tip = 2131297136;
        public static final int tv_scan_tip = 2131297137;
        public static final int tv_text = 2131297140;
        public static final int tv_title = 2131297142;
        public static final int tv_uvc_name = 2131297150;
        public static final int uvc_pre_view_container = 2131297168;

        private id() {
        }
    }

    public static final class layout {
        public static final int base_scan_scaffold_view = 2131492907;
        public static final int camera_permission_require_view = 2131492909;
        public static final int single_dialog_view = 2131493094;
        public static final int snack_bar_view = 2131493095;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_arrow_up = 2131689482;
        public static final int ic_cube_disable = 2131689483;
        public static final int ic_cube_enable = 2131689484;
        public static final int ic_permission_camera = 2131689485;
        public static final int ic_scan_back = 2131689486;
        public static final int ic_scan_compatible = 2131689487;
        public static final int ic_scan_identify = 2131689488;
        public static final int ic_scan_more = 2131689489;
        public static final int ic_scan_snackbar_tips = 2131689490;
        public static final int ic_scan_terms = 2131689491;
        public static final int ic_scan_tips_w = 2131689492;
        public static final int ic_scan_torch = 2131689493;
        public static final int ic_scan_traceability = 2131689494;
        public static final int img_permission_camera = 2131689495;
        public static final int img_permission_failed = 2131689496;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int AlertDialog = 2131951617;
        public static final int ThemeOverlay_Wecodescan_FullscreenContainer = 2131952383;
        public static final int Widget_Theme_Wecodescan_ButtonBar_Fullscreen = 2131952769;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
        public static final int FullscreenAttrs_fullscreenTextColor = 1;
        public static final int[] FullscreenAttrs = {2130969098, 2130969099};

        private styleable() {
        }
    }

    private R() {
    }
}
