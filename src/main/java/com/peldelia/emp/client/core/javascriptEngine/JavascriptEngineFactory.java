/*
 * Each call builds a new engine, never a shared one. Any type but 3 throws
 * IllegalArgumentException naming the type.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/** Makes the JavaScript engine of a type. Type 3 is V8JavascriptEngine, the one the app uses. */
public class JavascriptEngineFactory {
    public static IJavascriptEngine getInstance(int type) {
        if (type == 3) return new V8JavascriptEngine();
        throw new IllegalArgumentException("no javascript engine of type " + type);
    }
}
