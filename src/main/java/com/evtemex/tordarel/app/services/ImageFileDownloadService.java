package com.evtemex.tordarel.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evtemex.android.lib.net.FileDownloader;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.utils.ImageCacheFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

public class ImageFileDownloadService extends IntentService {

    private static final String TAG = ImageFileDownloadService.class.getSimpleName();

    public ImageFileDownloadService() {
        super(ImageFileDownloadService.class.getSimpleName());
    }

    /**
     * A file already cached for this URL is reused; a failed download only means no broadcast is
     * sent.
     */
    private void downloadImage(String imageURL, int requestCode) {

        File destFile = ImageCacheFiles.getFile(imageURL);

        if (!destFile.exists()) {
            try {
                FileDownloader.download(new URL(imageURL), destFile);
            } catch (FileNotFoundException e) {
                AppLog.warn(TAG, "URL[" + imageURL + "] Not Found !");
            } catch (Exception ex) {
                // 忽略异常。
                ex.printStackTrace();
            }
        }

        // Only a non-empty file is reported; the reply echoes the URL and request code so the
        // caller can match it to its request.
        if (destFile != null && destFile.exists() && 0 < destFile.length()) {
            Intent resIntent = new Intent();
            resIntent.setAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
            resIntent.putExtra("ARG_IMAGEURL", imageURL);
            resIntent.putExtra("RESULT_FILENAME", destFile.getAbsolutePath());
            resIntent.putExtra("ARG_REQUESTCODE", requestCode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imageURL = intent.getStringExtra("ARG_IMAGEURL");
        int requestCode = intent.getIntExtra("ARG_REQUESTCODE", 0);
        // 0 is the default for a missing extra, so callers must send a non-zero request code or
        // the request is dropped silently.
        if (!TextUtils.isEmpty(imageURL) && requestCode != 0) {
            downloadImage(imageURL, requestCode);
        }
    }
}
