/*
 * Handles each start intent as one push message, then stops itself. It validates the extras,
 * upserts the routing row through DBAdapter and raises an in-memory unread counter. It then
 * broadcasts the message to this app's receivers and posts a notification whose PendingIntent
 * carries msgType, url and extra to MessageActivity.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;

/**
 * Takes a push message (extras msgType, appId, url, title, content, extra): keeps where its kind
 * leads (appId, url) in the message database, counts it unread, tells the open pages
 * (com.peldelia.mobile.msg.broadcast: type, args = content) and shows a notification whose tap opens
 * its page through MessageActivity.
 */
public class PushService extends Service {
    /**
     * A static counter that lives only as long as the process; nothing here resets or stores it.
     */
    public static int UNREAD_MSG_NUMBER = 0;
    private static final String CHANNEL = "emp_push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without msgType, appId and url, nothing is saved, counted or shown. START_NOT_STICKY
        // means the system does not recreate the service after a kill just to redeliver an intent.
        if (intent == null || intent.getStringExtra("msgType") == null || intent.getStringExtra("appId") == null
                || intent.getStringExtra("url") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String type = intent.getStringExtra("msgType");
        if (intent.getStringExtra("appId") != null && intent.getStringExtra("url") != null) {
            // The database is opened and closed again for each message.
            DBAdapter db = new DBAdapter(this).open();
            db.saveConfig(new MsgConfig(type, intent.getStringExtra("appId"), intent.getStringExtra("url")));
            db.close();
        }
        UNREAD_MSG_NUMBER++;
        sendBroadcast(new Intent("com.peldelia.mobile.msg.broadcast").setPackage(getPackageName())
                .putExtra("type", type).putExtra("args", intent.getStringExtra("content")));
        Intent open = new Intent(this, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("msgType", type).putExtra("url", intent.getStringExtra("url"))
                .putExtra("extra", intent.getStringExtra("extra"));
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Recreating a channel whose id already exists leaves that channel in place, so this may
        // run on every message.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("content")).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, startId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // Using startId as the notification id keeps earlier notifications instead of replacing
        // them.
        nm.notify(startId, n);
        // stopSelf(startId) stops the service only if no newer start has arrived since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
