/*
 * Reads one image message's JSON into public fields, giving url and imageUrl the same PicUrl
 * value.
 */
package com.evtemex.tordarel.app.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image message: {"MsgType":"IMAGE","PicUrl":"...","Url":"...","Content":"..."}; url and
 * imageUrl are the picture, linkUrl the page it opens, text its caption.
 */
public class ImageMessage {
    public String url;
    public String imageUrl;
    public String linkUrl;
    public String text;

    /** The message of the JSON text, or null when it is no JSON object. */
    public static ImageMessage parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ImageMessage m = new ImageMessage();
            // A missing PicUrl or Url leaves that field null.
            m.url = m.imageUrl = o.optString("PicUrl", null);
            m.linkUrl = o.optString("Url", null);
            // A missing Content gives an empty string, since optString without a fallback returns
            // one.
            m.text = o.optString("Content");
            return m;
        } catch (JSONException e) {
            // A parse error yields null, not a partly filled message.
            return null;
        }
    }
}
