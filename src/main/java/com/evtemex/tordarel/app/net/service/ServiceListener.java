package com.evtemex.tordarel.app.net.service;

/** The answer to a service request (see net.client.ResponseCallback). */
public interface ServiceListener extends com.evtemex.tordarel.app.net.client.ResponseCallback {
}
