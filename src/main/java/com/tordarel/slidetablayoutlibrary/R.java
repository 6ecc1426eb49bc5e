package com.tordarel.slidetablayoutlibrary;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int trans_anim_set = 2130772036;

        private anim() {
        }
    }

    public static final class attr {
        public static final int banner_radius = 2130968677;
        public static final int rcv_bottomLeftRadiu = 2130969511;
        public static final int rcv_bottomRightRadiu = 2130969512;
        public static final int rcv_topLeftRadiu = 2130969513;
        public static final int rcv_topRightRadiu = 2130969514;
        public static final int riv_borderColor = 2130969527;
        public static final int riv_borderWidth = 2130969528;
        public static final int riv_bottomLeft_radius = 2130969529;
        public static final int riv_bottomRight_radius = 2130969530;
        public static final int riv_radius = 2130969531;
        public static final int riv_roundAsCircle = 2130969532;
        public static final int riv_topLeft_radius = 2130969533;
        public static final int riv_topRight_radius = 2130969534;

        private attr() {
        }
    }

    public static final class color {
        public static final int AU_COLOR_APP_GREEN = 2131099648;
        public static final int AU_COLOR_ASS_CONTENT = 2131099649;
        public static final int black = 2131099684;
        public static final int colorRed = 2131099712;
        public static final int color_00trans = 2131099714;
        public static final int color_18ae66 = 2131099715;
        public static final int color_30trans = 2131099716;
        public static final int color_50trans = 2131099717;
        public static final int color_666666 = 2131099718;
        public static final int color_6E4F27 = 2131099719;
        public static final int color_7E7E7E = 2131099720;
        public static final int color_DDDDDD = 2131099721;
        public static final int color_F5F5F5 = 2131099722;
        public static final int color_FF4233 = 2131099723;
        public static final int color_FF5447 = 2131099724;
        public static final int color_ff3a7e57 = 2131099726;
        public static final int color_ff999999 = 2131099727;
        public static final int color_half_white = 2131099728;
        public static final int color_update_333333 = 2131099729;
        public static final int common_accent_color = 2131099730;
        public static final int common_button_disable_color = 2131099732;
        public static final int common_button_pressed_color = 2131099733;
        public static final int purple_200 = 2131100542;
        public static final int purple_500 = 2131100543;
        public static final int purple_700 = 2131100544;
        public static final int teal_200 = 2131100583;
        public static final int teal_700 = 2131100584;
        public static final int transparent = 2131100592;
        public static final int white = 2131100606;
        public static final int white_50 = 2131100607;

        private color() {
        }
    }

    public static final class dimen {
        public static final int dimen_dialog_radius = 2131165369;
        public static final int dp_1 = 2131165372;
        public static final int dp_10 = 2131165373;
        public static final int dp_11 = 2131165374;
        public static final int dp_12 = 2131165375;
        public static final int dp_15 = 2131165376;
        public static final int dp_16 = 2131165377;
        public static final int dp_18 = 2131165378;
        public static final int dp_19 = 2131165379;
        public static final int dp_20 = 2131165380;
        public static final int dp_240 = 2131165381;
        public static final int dp_280 = 2131165382;
        public static final int dp_3 = 2131165383;
        public static final int dp_36 = 2131165384;
        public static final int dp_48 = 2131165385;
        public static final int dp_50 = 2131165386;
        public static final int dp_7 = 2131165387;
        public static final int dp_90 = 2131165388;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int custom_toast_bg = 2131230894;
        public static final int dialog_white_bg = 2131230906;
        public static final int dialog_white_bg_20 = 2131230907;
        public static final int face_nav_dialog_button_shape = 2131230911;
        public static final int ic_client_server = 2131230933;
        public static final int ic_menu_bg = 2131230941;
        public static final int ic_plugin_close = 2131230946;
        public static final int ic_plugin_menu = 2131230947;
        public static final int ic_web_close = 2131230950;
        public static final int ic_web_return = 2131230951;
        public static final int layer_white_bg = 2131231105;
        public static final int left_arrow = 2131231106;
        public static final int loading_rotate = 2131231118;
        public static final int shape_gray_circle = 2131231239;
        public static final int shape_gray_circle_bg = 2131231240;
        public static final int shape_gray_square_bg = 2131231241;
        public static final int shape_loading_progress = 2131231242;
        public static final int shape_plugin_bg = 2131231243;
        public static final int shape_rectangel_gray = 2131231245;
        public static final int shape_slide_tab = 2131231246;
        public static final int shape_slide_web_bg = 2131231247;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bgImg = 2131296355;
        public static final int blinds = 2131296356;
        public static final int bottom_space = 2131296364;
        public static final int bt_certifit_auth = 2131296366;
        public static final int bt_return_home = 2131296367;
        public static final int btn_close = 2131296372;
        public static final int btn_closePage = 2131296373;
        public static final int btn_function = 2131296381;
        public static final int btn_menu = 2131296383;
        public static final int btn_return = 2131296388;
        public static final int card_view = 2131296398;
        public static final int circle_img = 2131296419;
        public static final int content = 2131296434;
        public static final int custom_toast_container = 2131296449;
        public static final int func_capsule = 2131296552;
        public static final int gif = 2131296557;
        public static final int gif_arrow = 2131296558;
        public static final int image_title = 2131296597;
        public static final int img = 2131296599;
        public static final int img_arrow = 2131296601;
        public static final int img_groups = 2131296603;
        public static final int img_tag_item = 2131296604;
        public static final int include_notice = 2131296608;
        public static final int item_longclicked_saveimage = 2131296620;
        public static final int iv_icon = 2131296641;
        public static final int menu_list = 2131296742;
        public static final int progress = 2131296868;
        public static final int rl_group = 2131296902;
        public static final int slide_layout = 2131296964;
        public static final int space_layout = 2131296973;
        public static final int space_view = 2131296974;
        public static final int text_tag_item = 2131297029;
        public static final int text_title = 2131297030;
        public static final int tipTextView = 2131297045;
        public static final int tv_cancel = 2131297083;
        public static final int tv_capture = 2131297086;
        public static final int tv_file = 2131297096;
        public static final int tv_message = 2131297109;
        public static final int tv_notice_content = 2131297110;
        public static final int tv_notice_title = 2131297111;
        public static final int viewPager_banner = 2131297176;
        public static final int view_title_holder = 2131297181;
        public static final int web_space = 2131297194;
        public static final int web_title_bar = 2131297195;
        public static final int webview = 2131297196;

        private id() {
        }
    }

    public static final class layout {
        public static final int custom_toast_layout = 2131492913;
        public static final int dialog_loading = 2131492929;
        public static final int layout_dialog_file = 2131492991;
        public static final int layout_permission_dialog = 2131492995;
        public static final int layout_popub_window = 2131492996;
        public static final int layout_popup = 2131492997;
        public static final int layout_slide_banner = 2131492998;
        public static final int layout_slide_holder = 2131492999;
        public static final int layout_slide_tab = 2131493000;
        public static final int layout_tip_item = 2131493001;
        public static final int layout_webview_activity = 2131493002;
        public static final int layout_webview_activity_new = 2131493003;
        public static final int layout_webview_content = 2131493004;
        public static final int merge_notice = 2131493025;
        public static final int merge_webview_bar = 2131493026;
        public static final int popwindow_itemlongclick = 2131493082;
        public static final int tag_popub_window = 2131493100;
        public static final int test = 2131493101;

        private layout() {
        }
    }

    public static final class string {
        public static final int http_loading = 2131886300;

        private string() {
        }
    }

    public static final class style {
        public static final int bowTranslucentTheme = 2131952770;
        public static final int dialog = 2131952771;
        public static final int loading_dialog_trans = 2131952774;
        public static final int pop_trans = 2131952778;
        public static final int server_dialog = 2131952780;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] Banner = new int[]{R.attr.banner_radius};
        public static final int Banner_banner_radius = 0;
        public static final int[] RadiusCardView = new int[]{R.attr.rcv_bottomLeftRadiu, R.attr.rcv_bottomRightRadiu, R.attr.rcv_topLeftRadiu, R.attr.rcv_topRightRadiu};
        public static final int RadiusCardView_rcv_bottomLeftRadiu = 0;
        public static final int RadiusCardView_rcv_bottomRightRadiu = 1;
        public static final int RadiusCardView_rcv_topLeftRadiu = 2;
        public static final int RadiusCardView_rcv_topRightRadiu = 3;
        public static final int[] RoundImageView = new int[]{R.attr.riv_borderColor, R.attr.riv_borderWidth, R.attr.riv_bottomLeft_radius, R.attr.riv_bottomRight_radius, R.attr.riv_radius, R.attr.riv_roundAsCircle, R.attr.riv_topLeft_radius, R.attr.riv_topRight_radius};
        public static final int RoundImageView_riv_borderColor = 0;
        public static final int RoundImageView_riv_borderWidth = 1;
        public static final int RoundImageView_riv_bottomLeft_radius = 2;
        public static final int RoundImageView_riv_bottomRight_radius = 3;
        public static final int RoundImageView_riv_radius = 4;
        public static final int RoundImageView_riv_roundAsCircle = 5;
        public static final int RoundImageView_riv_topLeft_radius = 6;
        public static final int RoundImageView_riv_topRight_radius = 7;

        private styleable() {
        }
    }
}
