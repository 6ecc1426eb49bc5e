/*
 * Every native-to-script event goes through callBack, which turns its Java arguments into one JSON
 * argument list and evaluates a single Emp.fireEvent call in the page's engine. Nothing happens
 * when the activity is not a page or has no engine yet.
 */
package com.peldelia.emp.client.core.component;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;

/**
 * Raises an event in a page's script (a page is a BaseActivity): Emp.events[name] (a page event "1onX", a widget event
 * "MODELIDonX", ...) runs with the arguments, if the page has a handler for it.
 * One text argument is taken as the argument list already made (a JSON array, as getArgs makes,
 * or "" for none); any other arguments are passed each as it is.
 */
public class EventManager {
    public static void callBack(Activity activity, String name, Object... args) {
        if (!(activity instanceof BaseActivity)) return;
        IJavascriptEngine engine = ((BaseActivity) activity).getJavascriptEngine();
        if (engine == null) return;
        String list;
        // Examples: "[1,2]" is passed on as written; "  " becomes "[]"; "abc" becomes ["abc"]; and
        // "{\"a\":1}" does not start with "[", so it arrives as one string argument, not as an
        // object.
        if (args.length == 1 && args[0] instanceof String) {
            String s = ((String) args[0]).trim();
            list = s.startsWith("[") ? s : s.isEmpty() ? "[]" : getArgs(s);
        } else {
            JSONArray a = new JSONArray();
            // Text arguments become JSON strings, and other values go through JSON as they are, so
            // the list is always valid script.
            for (Object o : args) a.add(o instanceof CharSequence ? o.toString() : o);
            list = a.toJSONString();
        }
        // The name is JSON-encoded, so quotes in it cannot break the evaluated script.
        engine.evaluate("Emp.fireEvent(" + JSON.toJSONString(name) + "," + list + ");");
    }

    /** the argument list of one value */
    public static String getArgs(Object arg) {
        JSONArray a = new JSONArray();
        a.add(arg instanceof CharSequence ? arg.toString() : arg);
        return a.toJSONString();
    }
}
