/*
 * Owns one Rhino global scope, built once in the constructor, in which every runScript call
 * evaluates its code, so globals persist from one script to the next. Each entry into Rhino runs
 * interpreted at the ES6 language level and exits in a finally block, so the thread's Context is
 * always released. Native calls from scripts read the current call-back at call time. After
 * dispose, runScript does nothing and native calls return an empty string.
 */
package com.peldelia.emp.client.core;

import com.peldelia.emp.client.core.javascriptEngine.IJavscriptCallBack;
import com.peldelia.emp.client.debug.Log;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * One JavaScript context (Mozilla Rhino) with its own global scope. Scripts reach the program
 * through the global function __emp_native(method, param, objName), which hands on to the
 * call-back (V8JavascriptEngine.callBack) and answers its text. A script error is logged; the
 * script stops there.
 */
public class JavascriptEngine {
    public static final String NATIVE = "__emp_native";
    private ScriptableObject scope;
    private IJavscriptCallBack callBack;

    public JavascriptEngine() {
        Context cx = enter();
        try {
            // Standard objects must be created inside an entered Context, which is released right
            // after.
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, NATIVE, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    // Read once into a local, so a concurrent setCallBack or dispose cannot change
                    // it halfway through the call.
                    IJavscriptCallBack cb = callBack;
                    if (cb == null) return "";
                    // Missing, null or undefined arguments arrive as null: __emp_native("a")
                    // becomes callBack("a", null, null).
                    String r = cb.callBack(arg(args, 0), arg(args, 1), arg(args, 2));
                    return r == null ? "" : r;
                }
            });
        } finally {
            Context.exit();
        }
    }

    private static String arg(Object[] args, int i) {
        if (i >= args.length || args[i] == null || args[i] instanceof Undefined) return null;
        // Other values are converted by Rhino's own rules, so the number 3 arrives as "3".
        return Context.toString(args[i]);
    }

    private static Context enter() {
        Context cx = Context.enter();
        // Interpreter mode, since Android cannot load the JVM bytecode that Rhino's compiler would
        // generate.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    public void setCallBack(IJavscriptCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Synchronized with dispose, so the scope cannot be cleared while a script runs.
     */
    public synchronized void runScript(String script) {
        if (scope == null) return;
        Context cx = enter();
        try {
            cx.evaluateString(scope, script, "page", 1, null);
        } catch (RhinoException e) {
            Log.e("javascript", e.details() + " at line " + e.lineNumber() + "\n" + e.getScriptStackTrace());
        } finally {
            Context.exit();
        }
    }

    /** the engine stays usable; nothing is held between scripts */
    public void exit() {
    }

    public synchronized void dispose() {
        scope = null;
        callBack = null;
    }
}
