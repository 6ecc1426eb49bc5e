package a.b.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the shopping library's obfuscated JSON object (outside code, not in any registry):
 * hands on to org.json's JSONObject with the members the services and models call.
 */
public class d {
    final JSONObject object;

    public d(String json) throws c {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }

    d(JSONObject object) {
        this.object = object;
    }

    /** getInt(name) */
    public int d(String name) throws c {
        try {
            return object.getInt(name);
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }

    /** getJSONArray(name) */
    public b e(String name) throws c {
        try {
            return new b(object.getJSONArray(name));
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }

    /** getJSONObject(name) */
    public d f(String name) throws c {
        try {
            return new d(object.getJSONObject(name));
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }

    /** getString(name) */
    public String h(String name) throws c {
        try {
            return object.getString(name);
        } catch (JSONException e) {
            throw new c(e.getMessage());
        }
    }

    /** has(name) */
    public boolean i(String name) {
        return object.has(name);
    }

    /** optInt(name) */
    public int l(String name) {
        return object.optInt(name);
    }

    /** optString(name) */
    public String o(String name) {
        return object.optString(name);
    }
}
