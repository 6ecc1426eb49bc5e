package com.cyvinia.core.decode;

public final class R {
    private R() { }
}
