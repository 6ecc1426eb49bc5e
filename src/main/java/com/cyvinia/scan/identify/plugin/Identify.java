package com.cyvinia.scan.identify.plugin;

/** Placeholder of the identify plug-in (issue 10) while Identify.kt beside it is out of the build.
 *  Delete this file when Identify.kt compiles. */
public final class Identify {
    public static final Identify Plugin = new Identify();
}
