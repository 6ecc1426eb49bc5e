package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A page's downloads by id: pause one, start it again, delete a downloaded file. Results raise
 *  ID onSuccess / onFailure / onLoading in the page. */
public class DownFileManagerBridge {
    private static DownFileManagerBridge instance;
    private final BaseActivity context;
    private final Map<String, DownFile> files = new HashMap<>();
    /** told when a download's receipt is broadcast; registered by the page while it downloads */
    public BroadcastReceiver fileReceiptBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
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
        pauseDonwFile(id);
        String path = com.peldelia.emp.client.manager.ResourceManager.getDownLoadDir() + url.substring(url.lastIndexOf('/') + 1);
        DownFile f = new DownFile(context, url, path, new DownFileProcess() {
            @Override
            public void onSuccess(File file) {
                files.remove(id);
                EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(file.getPath()));
            }

            @Override
            public void onFailure(int code, String message) {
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
