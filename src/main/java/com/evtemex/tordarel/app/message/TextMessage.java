/*
 * Reads a text message's JSON, keeping only its Content.
 */
package com.evtemex.tordarel.app.message;

import org.json.JSONException;
import org.json.JSONObject;

/** A text message: {"MsgType":"TEXT","Content":"..."}. */
public class TextMessage {
    public String text;

    /** The message of the JSON text, or null when it is no JSON object. */
    public static TextMessage parse(String json) {
        try {
            TextMessage m = new TextMessage();
            // A missing Content gives an empty string, while text that is no JSON object gives
            // null instead of a message.
            m.text = new JSONObject(json).optString("Content");
            return m;
        } catch (JSONException e) {
            return null;
        }
    }
}
