package com.cyvinia.scan.decode.plugin;

/** Placeholder of the decode plug-in (issue 10, which writes it): only what App names. */
public final class Decode {
    public static final Decode Plugin = new Decode();
}
