/*
 * Reads the last location saved in the location preferences and, if there is one, sends it as a
 * ReportLocation request together with the device rid and city code. The request is
 * fire-and-forget: the null callback means nothing handles the reply and nothing retries.
 */
package com.evtemex.tordarel.app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;

/** Reports the device's last location fix (if any) to the server. */
public class LocationReporter {
    private final Context context;

    public LocationReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report() {
        SharedPreferences location = context.getSharedPreferences("location", Context.MODE_PRIVATE);
        // Only the latitude key is checked, so a missing longitude or cityCode is sent as JSON
        // null. getString means all three values must have been stored as strings.
        if (!location.contains("latitude")) {
            return;
        }
        ServiceRequest request = ServiceRequest.of(new ServiceRequest("ReportLocation"), "rid", AppConfig.getRid(context),
                "latitude", location.getString("latitude", null), "longitude", location.getString("longitude", null),
                "cityCode", location.getString("cityCode", null));
        new ServiceClient(context, "https://app.mailservice.example/ms/services").send(request, null);
    }
}
