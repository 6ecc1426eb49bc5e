/*
 * Sends one MessageStatus request with the device's rid and the handled keys. Each call builds a
 * fresh ServiceClient and passes no callback, so the caller never learns whether the report
 * succeeded or failed.
 */
package com.evtemex.tordarel.app.tasks;

import android.content.Context;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;

import java.util.Set;

import org.json.JSONArray;

/** Tells the server which system messages (their keys) this device handled. */
public class MessageStatusReporter {
    private final Context context;

    public MessageStatusReporter(Context context) {
        // The application context is kept, not the one passed in, so a reporter held after its
        // screen closes does not keep that screen alive.
        this.context = context.getApplicationContext();
    }

    public void report(Set<String> keys) {
        // An empty set still sends a request, with an empty keys array.
        ServiceRequest request = ServiceRequest.of(new ServiceRequest("MessageStatus"),
                "rid", AppConfig.getRid(context), "keys", new JSONArray(keys));
        new ServiceClient(context, "https://app.mailservice.example/ms/services").send(request, null);
    }
}
