package a.b.a;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the shopping library's obfuscated JSON array (outside code, not in any registry):
 * hands on to org.json's JSONArray with the members the services and models call.
 */
public class b {
    final JSONArray array;

    b(JSONArray array) {
        this.array = array;
    }

    /** length() */
    public int a() {
        return array.length();
    }

    /** getJSONObject(index) */
    public d b(int index) throws c {
        try {
            return new d(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }
}
