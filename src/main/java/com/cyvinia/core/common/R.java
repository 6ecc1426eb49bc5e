package com.cyvinia.core.common;

public final class R {
    private R() { }
}
