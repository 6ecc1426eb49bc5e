package com.cyvinia.scan.identify;

public final class R {
    private R() { }

}
