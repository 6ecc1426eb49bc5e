/*
 * Gathers named parameters in a JSONObject and serializes them, with the method name, only when
 * toJson is called; ServiceClient calls toJson and getMethod once per send. of() adds pairs in
 * bulk and returns the same object typed as the subclass passed in, which lets the many
 * per-package subclasses share one builder.
 */
package com.evtemex.tordarel.app.net.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the host's services: the name of the service method and its parameters, sent as
 * {"method": NAME, "params": {...}}.
 */
public class ServiceRequest {
    private final String method;
    private final JSONObject params = new JSONObject();

    public ServiceRequest(String method) {
        this.method = method;
    }

    /** Adds a parameter; null is sent as JSON null. */
    public ServiceRequest put(String name, Object value) {
        try {
            // Any CharSequence is stored in its String form, so a text field's Editable goes out
            // as plain text; putting the same name again replaces the earlier value.
            params.put(name, value == null ? JSONObject.NULL : value instanceof CharSequence ? value.toString() : value);
        } catch (JSONException e) {
            // JSONObject rejects non-finite doubles such as NaN; that failure surfaces as an
            // IllegalArgumentException carrying the parameter name.
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    /** The request with the given name/value pairs added, typed as passed in. */
    public static <R extends ServiceRequest> R of(R request, Object... namesAndValues) {
        // Reads the arguments two at a time. An odd count throws ArrayIndexOutOfBoundsException at
        // the last name, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return request;
    }

    public String getMethod() {
        return method;
    }

    public String toJson() {
        try {
            return new JSONObject().put("method", method).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
