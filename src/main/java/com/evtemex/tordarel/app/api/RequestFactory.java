/*
 * Builds a request to the "Areas" service, handing level and the parent code to ServiceRequest.of
 * under the names "level" and "parent".
 */
package com.evtemex.tordarel.app.api;

import android.content.Context;

import com.evtemex.tordarel.app.net.client.ServiceRequest;

/** Builds the request of the area service: level "0" countries, "1" provinces, "2" cities, "3" counties. */
public final class RequestFactory {
    public static ServiceRequest createAreaRequest(String level, String parentCode, Context context) {
        return ServiceRequest.of(new ServiceRequest("Areas"), "level", level, "parent", parentCode);
    }
}
