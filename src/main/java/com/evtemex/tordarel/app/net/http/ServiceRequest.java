/*
 * Adds no behavior; it only gives this package's requests their own type for RequestFactory's
 * typed returns.
 */
package com.evtemex.tordarel.app.net.http;

/** A request to the host's services (see net.client.ServiceRequest). */
public class ServiceRequest extends com.evtemex.tordarel.app.net.client.ServiceRequest {
    public ServiceRequest(String method) {
        super(method);
    }
}
