/*
 * Asks the Messages method for messages, identifying the logged-in user when there is one. On
 * success it saves the returned array through AppRepository and then sends an explicit broadcast
 * to MsgBroadcastReceiver. Both steps run on the main thread inside the callback, and failures are
 * dropped without any action.
 */
package com.evtemex.tordarel.app.tasks;

import android.content.Context;
import android.content.Intent;

import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.broadcasts.MsgBroadcastReceiver;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.model.UserInfo2;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the messages for everybody and for the logged-in user, stores them and announces them. */
public class MessageFetcher {
    private final Context context;

    public MessageFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public void fetch() {
        UserInfo2 user = AppUtil.getLoginUser(context);
        // With nobody logged in, userId and account both go out as JSON null.
        ServiceRequest request = ServiceRequest.of(new ServiceRequest("Messages"),
                "userId", user == null ? null : user.userId, "account", user == null ? null : user.account);
        new ServiceClient(context, "https://app.mailservice.example/ms/services").send(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject reply) {
                JSONArray messages = reply.optJSONArray("messages");
                // An absent or empty messages array neither touches the repository nor broadcasts,
                // so every broadcast follows a save.
                if (messages != null && messages.length() > 0) {
                    AppRepository.saveMessages(messages, context);
                    context.sendBroadcast(new Intent(context, MsgBroadcastReceiver.class));
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
