package com.cyvinia.scan.decode;

public final class R {
    private R() { }
}
