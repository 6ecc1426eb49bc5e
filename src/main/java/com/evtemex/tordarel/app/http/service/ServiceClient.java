/*
 * Exposes the net.client service client under this package, passing context and url straight to
 * it.
 */
package com.evtemex.tordarel.app.http.service;

import android.content.Context;

/** A client of the host's services (see net.client.ServiceClient). */
public class ServiceClient extends com.evtemex.tordarel.app.net.client.ServiceClient {
    public ServiceClient(Context context, String url) {
        super(context, url);
    }
}
