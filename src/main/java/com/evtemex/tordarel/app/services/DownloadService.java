package com.evtemex.tordarel.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evtemex.android.lib.net.FileDownloader;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.utils.ImageCacheFiles;

import java.io.File;
import java.net.URL;

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    /**
     * Downloads into the image cache only if the file is not already there, then reports images by
     * local broadcast.
     */
    private void downloadMedia(String callbackAction, String mediaURL, int index, boolean isImage) {
        AppLog.error(TAG, "获取. URL = " + mediaURL + ", index = " + index);
        File mediaFile = ImageCacheFiles.getFile(mediaURL);

        if (!mediaFile.exists()) {
            AppLog.error(TAG, "开始下载图片:" + mediaURL);
            try {
                FileDownloader.download(new URL(mediaURL), mediaFile);
            } catch (Exception e) {
                // 忽略任何异常
                e.printStackTrace();
                // Clearing the file on failure suppresses the callback below.
                mediaFile = null;
            }
        }

        // No broadcast is sent without a callback action; the receiver gets the bare file name,
        // not the path, plus the index.
        if (isImage && mediaFile != null && mediaFile.exists()
                && !TextUtils.isEmpty(callbackAction)) {
            Intent callbackIntent = new Intent();
            callbackIntent.setAction(callbackAction);
            callbackIntent.putExtra("filename", mediaFile.getName());
            callbackIntent.putExtra("index", index);
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(callbackIntent);

            AppLog.error(TAG, "FilePath = " + mediaFile.getAbsolutePath());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs intents one at a time on a worker thread, so the blocking download
        // does not stall the main thread.
        String action = intent.getAction();
        if ("com.talvilix.tordarel.android.action.ACTION_MSG_MEDIA_REQUEST".equals(action)) {
            String mediaURL = intent.getStringExtra("url");
            // Because index must be >= 0 below, a request without the extra is rejected, so
            // isImage is true whenever downloadMedia runs.
            boolean isImage = intent.hasExtra("index");
            int index = intent.getIntExtra("index", -1);
            String callbackAction = intent.getStringExtra("EXTRA_CALLBACK_ACTION");

            if (!TextUtils.isEmpty(mediaURL) && index >= 0) {
                downloadMedia(callbackAction, mediaURL, index, isImage);
            } else {
                AppLog.warn(TAG, "参数错误.");
            }
        }
    }
}
