package com.cyvinia.scan.plugin;

/** Placeholder of the scan plug-in (issue 10) while Scan.kt beside it is out of the build. Delete
 *  this file when Scan.kt compiles. */
public final class Scan {
    public static final Scan Plugin = new Scan();
}
