package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A page's downloads by id: start one, pause it, start it again, delete a downloaded file. Progress
 *  raises ID onLoading(done, all) and a failure ID onFailure(message, code); a finished file is
 *  announced by the receipt broadcast, whose receiver (registered with the page's first download,
 *  function "downfile") raises ID onSuccess(path). */
public class DownFileManagerBridge {
    public static final String RECEIPT = "com.peldelia.emp.client.downfile.RECEIPT";
    private static DownFileManagerBridge instance;
    private final BaseActivity context;
    private final Map<String, DownFile> files = new HashMap<>();
    /** told when a download's receipt is broadcast; registered by the page while it downloads */
    public BroadcastReceiver fileReceiptBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String id = intent.getStringExtra("id");
            files.remove(id);
            EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(intent.getStringExtra("path")));
        }
    };

    private DownFileManagerBridge(BaseActivity context) {
        this.context = context;
    }

    public static synchronized DownFileManagerBridge getInstance(BaseActivity context) {
        if (instance == null || instance.context != context) instance = new DownFileManagerBridge(context);
        return instance;
    }

    public static synchronized void setNULL() {
        instance = null;
    }

    public void deleteDownFile(String localPath) {
        new File(localPath).delete();
    }

    public void pauseDonwFile(String id) {
        DownFile f = files.remove(id);
        if (f != null) f.cancel();
    }

    /** downloads url again under id, to the page's download folder */
    public void reStartDownFile(final String id, String url) {
        start(id, url, ResourceManager.getDownLoadDir() + url.substring(url.lastIndexOf('/') + 1));
    }

    /** downloads url to path under id */
    public void start(final String id, String url, String path) {
        pauseDonwFile(id);
        if (!context.getFunctions().containsKey("downfile")) {
            ContextCompat.registerReceiver(context, fileReceiptBroadCast, new IntentFilter(RECEIPT), ContextCompat.RECEIVER_NOT_EXPORTED);
            context.getFunctions().put("downfile", this);
        }
        DownFile f = new DownFile(context, url, path, new DownFileProcess() {
            @Override
            public void onSuccess(File file) {
                context.sendBroadcast(new Intent(RECEIPT).setPackage(context.getPackageName())
                        .putExtra("id", id).putExtra("path", file.getPath()));
            }

            @Override
            public void onFailure(int code, String message) {
                files.remove(id);
                EventManager.callBack(context, id + "onFailure", message, code);
            }

            @Override
            public void loading(int len, int alllen) {
                EventManager.callBack(context, id + "onLoading", len, alllen);
            }
        });
        files.put(id, f);
        f.start();
    }
}
