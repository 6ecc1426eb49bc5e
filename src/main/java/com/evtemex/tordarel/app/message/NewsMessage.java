/*
 * Reads a news message's JSON into NewsItem objects, one per Articles entry and in the same order.
 */
package com.evtemex.tordarel.app.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A news message: {"MsgType":"NEWS","Articles":[{"Title":"...","PicUrl":"..."}, ...]}. */
public class NewsMessage {
    public List<NewsItem> items = new ArrayList<NewsItem>();

    /** The message of the JSON text, or null when it is no JSON object. */
    public static NewsMessage parse(String json) {
        try {
            JSONArray articles = new JSONObject(json).optJSONArray("Articles");
            NewsMessage m = new NewsMessage();
            // No Articles array gives an empty list, not null.
            for (int i = 0; articles != null && i < articles.length(); i++) {
                // An entry that is not an object throws here, so the whole parse returns null.
                JSONObject a = articles.getJSONObject(i);
                NewsItem item = new NewsItem();
                // A missing Title or PicUrl leaves that field null.
                item.title = a.optString("Title", null);
                item.imageUrl = a.optString("PicUrl", null);
                m.items.add(item);
            }
            return m;
        } catch (JSONException e) {
            return null;
        }
    }
}
