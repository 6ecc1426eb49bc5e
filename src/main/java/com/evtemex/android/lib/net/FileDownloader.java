/*
 * Streams an HTTP response body into a local file in 8 KB chunks, creating any missing parent
 * folders first. On an I/O error the partial file is deleted and the same exception is rethrown.
 * Once the connection is open, it is always disconnected at the end.
 */
package com.evtemex.android.lib.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into a file; a failed download leaves no file behind. */
public final class FileDownloader {
    public static void download(URL url, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 15 s to connect, and 30 s without data between reads
        // before a SocketTimeoutException, which also deletes the file.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
