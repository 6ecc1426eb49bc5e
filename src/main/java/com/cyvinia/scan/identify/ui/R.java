package com.cyvinia.scan.identify.ui;

public final class R {
    private R() { }

    public static final class drawable {
        public static final int nav_bgc = 2131231185;
        private drawable() { }
    }

    public static final class id {
        public static final int bottom_bar = 2131296362;
        public static final int identify_iv = 2131296586;
        public static final int identify_move_tip = 2131296587;
        public static final int identify_tv = 2131296588;
        public static final int ll_identify_nav = 2131296694;
        public static final int ll_trace_nav = 2131296701;
        public static final int rl_identify_nav = 2131296903;
        public static final int rl_trace_nav = 2131296912;
        public static final int trace_iv = 2131297059;
        public static final int trace_tv = 2131297060;
        private id() { }
    }

    public static final class layout {
        public static final int identify_scan_scaffold_view = 2131492937;

        private layout() { }
    }
}
