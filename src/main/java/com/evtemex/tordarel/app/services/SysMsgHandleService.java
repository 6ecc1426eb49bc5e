package com.evtemex.tordarel.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.models.ChatMessage;
import com.evtemex.tordarel.app.tasks.MessageStatusReporter;

import java.util.HashSet;
import java.util.Set;

public class SysMsgHandleService extends IntentService {

    private static final String TAG = SysMsgHandleService.class.getSimpleName();

    public SysMsgHandleService() {
        super(SysMsgHandleService.class.getName());
    }

    /**
     * Reports the key taken from a config update command.
     */
    private void handleConfigUpdateCmd(String cmd) {
        String[] arr = TextUtils.split(cmd, ":");
        /*
            arr[0] = "cmd"
            arr[1] = "config"
            arr[2] = "update"
            arr[3] = <key>
         */
        if (arr.length >= 4) {
            // Only the text up to the next colon is the key: "cmd:config:update:a:b" gives "a".
            // "cmd:config:update:" gives an empty key, because TextUtils.split keeps trailing
            // empty strings.
            String key = arr[3];
            Set<String> keys = new HashSet<>();
            keys.add(key);

            MessageStatusReporter reporter = new MessageStatusReporter(getApplicationContext());
            reporter.report(keys);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.error(TAG, ">>>-----------------------------------------------------");
        ChatMessage msg = (ChatMessage) intent.getSerializableExtra("msg");
        // Intents without a ChatMessage extra are ignored.
        if (msg == null) return;
        String msgId = msg.msgId;
        String msgAppName = msg.appName;
        String msgContent = msg.content;
        AppLog.info(TAG, "MsgId=" + msgId + ", MsgAppName=" + msgAppName + ", MsgContent=" + msgContent);
        // Only content with this exact prefix is handled as a command; every other message is just
        // logged.
        if (!TextUtils.isEmpty(msgContent) && msgContent.startsWith("cmd:config:update:")) {
            handleConfigUpdateCmd(msgContent);
        }
        AppLog.error(TAG, "<<<-----------------------------------------------------");
    }
}
