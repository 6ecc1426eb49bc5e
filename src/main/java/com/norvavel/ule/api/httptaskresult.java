/*
 * Plain mutable holder that the service callbacks receive and may annotate. The constructor sets
 * only Config and Response.
 */
package com.norvavel.ule.api;

/**
 * What a request task reports: the request's config, the reply text in Response and, on an
 * error, the reason in Message.
 */
public class httptaskresult {
    public Configitem Config;
    /**
     * Typed as Object, but the constructor stores a String, and the services cast it back to
     * String when reading the reply.
     */
    public Object Response;
    public String Message;
    /**
     * None of these four fields is set by the constructor, so they stay null or zero until
     * assigned.
     */
    public String contentEncode;
    public String contentType;
    public long contentLength;
    public int responseCode;

    public httptaskresult(Configitem config, String response) {
        Config = config;
        Response = response;
    }
}
