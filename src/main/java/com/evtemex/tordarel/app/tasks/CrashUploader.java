/*
 * Works on whatever thread runs it. It reads every file in CrashHandler's crash directory and
 * sends each one as its own CrashReport request carrying the file name and full text. A file is
 * deleted only in the success callback on the main thread, so a failed upload leaves it for the
 * next run.
 */
package com.evtemex.tordarel.app.tasks;

import android.content.Context;

import com.evtemex.tordarel.app.crash.CrashHandler;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Uploads the crash logs CrashHandler wrote, deleting each one the server took. */
public class CrashUploader implements Runnable {
    private final Context context;

    public CrashUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // listFiles returns null when the directory is missing or unreadable; the loop condition
        // then ends at once.
        File[] logs = CrashHandler.crashDir(context).listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            final File log = logs[i];
            try {
                // Reads the whole log into memory as UTF-8; a file that cannot be read is skipped
                // and stays where it is.
                String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
                ServiceRequest request = ServiceRequest.of(new ServiceRequest("CrashReport"), "name", log.getName(), "log", text);
                new ServiceClient(context, "https://app.mailservice.example/ms/services").send(request, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        log.delete();
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
            } catch (IOException ignored) {
            }
        }
    }
}
