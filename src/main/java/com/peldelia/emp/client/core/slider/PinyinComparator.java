/*
 * Sorts index items by their "_sortLetter" text, with "#" after every other letter.
 */
package com.peldelia.emp.client.core.slider;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

/** Orders index-bar items by their letter ("_sortLetter"), "#" last. */
public class PinyinComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        String x = a.getString("_sortLetter"), y = b.getString("_sortLetter");
        if (x.equals(y)) return 0;
        if ("#".equals(x)) return 1;
        if ("#".equals(y)) return -1;
        // Other letters compare by character code, so "B" comes before "a".
        return x.compareTo(y);
    }
}
