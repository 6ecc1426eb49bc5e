/*
 * Converts a map to a bean by writing it as JSON text and parsing that text back as the given
 * class.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** A parsed JSON map as a bean of the given class. */
public class MapToObj {
    public static <T> T mapToObj(Map<?, ?> map, Class<T> cls) {
        return JSON.parseObject(JSON.toJSONString(map), cls);
    }
}
