/*
 * Builds an AppInfo request whose only parameter is the given appId.
 */
package com.evtemex.tordarel.app.tasks;

import com.evtemex.tordarel.app.net.client.ServiceRequest;

/** Builds the background tasks' requests: the newest version of an app. */
public final class RequestFactory {
    public static ServiceRequest create(String appId) {
        return ServiceRequest.of(new ServiceRequest("AppInfo"), "appId", appId);
    }
}
