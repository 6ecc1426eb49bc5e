/*
 * Builds the two map requests, office details by code and type and offices near a point, as plain
 * net.client requests.
 */
package com.evtemex.tordarel.app.service;

import com.evtemex.tordarel.app.net.client.ServiceRequest;

/** Builds the requests of the post office map service. */
public final class RequestFactory {
    public static ServiceRequest createDetailsRequest(String officeCode, String officeType) {
        return ServiceRequest.of(new ServiceRequest("OfficeDetails"), "officeCode", officeCode, "officeType", officeType);
    }

    /** Offices of the ticked types (a "1"/"0" per type) within range km of the point. */
    public static ServiceRequest createNearbyRequest(int searchType, int size, double latitude, double longitude,
            String types, int range) {
        // searchType, size and range are ints and the coordinates are doubles, so all five go out
        // as JSON numbers; a NaN coordinate makes put throw.
        return ServiceRequest.of(new ServiceRequest("NearbyOffices"), "searchType", searchType, "size", size,
                "latitude", latitude, "longitude", longitude, "types", types, "range", range);
    }
}
