/*
 * Reads typed values out of fastjson objects, falling back to a default instead of throwing. It
 * also turns an object's own fields into an ordered JSONObject and wraps page-event parameters in
 * a one-element argument list. Each method stands alone and none keeps state.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** JSON helpers of the framework (fastjson). */
public class JsonUtil {
    /** the value under key as text; "" when the object or the key is missing */
    public static String getJsonString(JSONObject obj, String key) {
        if (obj == null) return "";
        String v = obj.getString(key);
        return v == null ? "" : v;
    }

    /** the value under key as text, or null */
    public static String getString(JSONObject obj, String key) {
        return obj == null ? null : obj.getString(key);
    }

    /** true only for true or "true" */
    public static boolean getBoolean(JSONObject obj, String key) {
        // String.valueOf turns a missing key into the text "null", so absent keys, Boolean false
        // and any other text give false, while Boolean true and "TRUE" give true.
        return obj != null && "true".equalsIgnoreCase(String.valueOf(obj.get(key)));
    }

    /** the value as a number; 0 when missing or not a number */
    public static int getInt(JSONObject obj, String key) {
        try {
            // A null obj throws NullPointerException, a RuntimeException, so it yields 0 here, as
            // does text such as "abc" that fastjson cannot convert.
            return obj.getIntValue(key);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** the object's own instance fields, by field name */
    public static JSONObject toJSON(Object bean) {
        // The ordered flag keeps insertion order, which is the order getDeclaredFields gives;
        // inherited fields are never included, since only the object's own class is scanned.
        JSONObject o = new JSONObject(true);
        if (bean == null) return o;
        for (Field f : bean.getClass().getDeclaredFields()) {
            // Static fields belong to the class, not to this instance, so they are skipped.
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                // Lets private fields be read; a field that is still refused lands in the catch
                // and is dropped.
                f.setAccessible(true);
                o.put(f.getName(), f.get(bean));
            } catch (IllegalAccessException e) {
                // not readable: left out
            }
        }
        return o;
    }

    /**
     * The arguments of a page event, as a list: the parameters as an object when they were given as
     * one (and parse), else as the text they are ("" for none).
     */
    public static JSONArray dealCallBackData(String params, boolean paramIsObject) {
        JSONArray args = new JSONArray();
        if (paramIsObject && params != null) {
            try {
                // JSON.parse returns an object, an array or a scalar; "{\"a\":1}" becomes one
                // JSONObject element, while "abc" throws and falls through to the text branch
                // below.
                args.add(JSON.parse(params));
                return args;
            } catch (RuntimeException e) {
                // not JSON: passed as text
            }
        }
        // Reached when paramIsObject is false, params is null or parsing failed: the raw text, or
        // "" for null, becomes the single argument.
        args.add(params == null ? "" : params);
        return args;
    }
}
