package com.cyvinia.annotations;

public final class R {
    private R() { }
}
