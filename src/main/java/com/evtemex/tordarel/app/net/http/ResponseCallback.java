package com.evtemex.tordarel.app.net.http;

/** The answer to a service request (see net.client.ResponseCallback). */
public interface ResponseCallback extends com.evtemex.tordarel.app.net.client.ResponseCallback {
}
