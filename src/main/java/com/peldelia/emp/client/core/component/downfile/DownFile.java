/*
 * Each start() runs one HTTP GET on a new thread and streams the body into path, creating parent
 * folders first. Every callback to the DownFileProcess is posted to the main looper. cancel() sets
 * a volatile flag, so the worker thread sees it; the copy loop checks it before each read. After a
 * cancel no success is posted, and the partly written file stays on disk.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a url to a file on a thread; the progress and the result come on the main thread. A
 *  cancelled (paused) download stops and tells nothing more. */
public class DownFile {
    private final String url, path;
    private final DownFileProcess process;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public DownFile(Context context, String url, String path, DownFileProcess process) {
        this.url = url;
        this.path = path;
        this.process = process;
    }

    public String getUrl() { return url; }

    public void start() {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                int code = c.getResponseCode();
                // Any status other than exactly 200, even 206, fails with that code and the
                // message "HTTP <code>".
                if (code != 200) {
                    main.post(() -> process.onFailure(code, "HTTP " + code));
                    return;
                }
                // The content length is -1 when the server does not send it, and loading then gets
                // -1 as the total.
                final int all = c.getContentLength();
                File f = new File(path);
                if (f.getParentFile() != null) f.getParentFile().mkdirs();
                int len = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f)) {
                    byte[] b = new byte[8192];
                    for (int n; !cancelled && (n = in.read(b)) > 0; ) {
                        out.write(b, 0, n);
                        // done copies the running total, so each posted lambda reports the count
                        // at its own step: chunks of 8192 and 4000 bytes report 8192, then 12192.
                        final int done = len += n;
                        main.post(() -> process.loading(done, all));
                    }
                }
                if (!cancelled) main.post(() -> process.onSuccess(f));
            } catch (Exception e) {
                // Connection and I/O errors report code -1 with the exception text.
                main.post(() -> process.onFailure(-1, e.toString()));
            }
        }).start();
    }

    public void cancel() { cancelled = true; }
}
