/*
 * Turns each entry of "areas" into an AreaItem with code, name and pinyin; optString gives empty
 * strings for absent fields. The whole list goes to the repository with the reply's level and
 * parent, and the same list is returned to the caller in reply order.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Context;

import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.model.AreaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the areas of an area reply ("level", "parent", "areas") and stores them. */
final class AreaReplies {
    static List<AreaItem> saveAreas(JSONObject reply, Context context) {
        List<AreaItem> areas = new ArrayList<AreaItem>();
        JSONArray list = reply.optJSONArray("areas");
        // When "areas" is missing, the loop ends at once, yet the empty list is still saved under
        // the level and parent.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            AreaItem area = new AreaItem();
            area.code = o.optString("code");
            area.name = o.optString("name");
            area.pinyin = o.optString("pinyin");
            areas.add(area);
        }
        AppRepository.saveAreas(reply.optString("level"), reply.optString("parent"), areas, context);
        return areas;
    }
}
