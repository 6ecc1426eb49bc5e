package com.evtemex.tordarel.app.http.client;

/** The answer to a service request (see net.client.ResponseCallback). */
public interface ResponseCallback extends com.evtemex.tordarel.app.net.client.ResponseCallback {
}
