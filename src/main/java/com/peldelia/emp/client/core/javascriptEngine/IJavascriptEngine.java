/*
 * The contract for a script engine: bind it to a page context, evaluate script text or a stream,
 * then unbind and dispose of it when done.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;

import java.io.InputStream;

/** A JavaScript engine that runs a page's scripts for the page (activity) it is bound to. */
public interface IJavascriptEngine {
    void bind(Context context);

    void unbind();

    /** runs the script read from the stream, and closes it */
    void evaluate(InputStream in);

    void evaluate(String script);

    void dispose();

    void releaseLocker();
}
