package com.cyvinia.scan;

public final class R {

    private R() {}

    public static final class raw {

        private raw() {}

        public static final int beep = 2131820557;
    }
}
