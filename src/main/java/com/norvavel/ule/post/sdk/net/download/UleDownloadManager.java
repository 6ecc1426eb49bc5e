/*
 * Downloads a URL on a new thread into a ".part" file next to its final name in the download
 * folder, and renames it only once the whole body is written. The notifier hears READY, then
 * STARTED, then either COMPLETED or FAILED.
 */
package com.norvavel.ule.post.sdk.net.download;

import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.sdkcontext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file into the download folder, under fileUtility.createFileName(url). */
public class UleDownloadManager {
	public void download(final String url, final DownloadNotifier notifier) {
		// READY is sent on the caller's thread before the worker starts; every later state comes
		// from the worker thread.
		notifier.notify(DownloadState.READY);
		new Thread() {
			@Override
			public void run() {
				File target = new File(fileUtility.downloadFolder(sdkcontext.device.deviceInfo),
						fileUtility.createFileName(url));
				// Writing to the ".part" file first means the target name appears only after a
				// complete copy, so a lookup under that name does not find a partial download.
				File part = new File(target.getPath() + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200, redirects included, becomes a failure before
					// STARTED is sent.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					notifier.notify(DownloadState.STARTED);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					if (!part.renameTo(target)) {
						throw new java.io.IOException("cannot keep " + target);
					}
					notifier.notify(DownloadState.COMPLETED);
				} catch (Exception e) {
					// A failure at any step removes the partial file and reports FAILED; a target
					// kept by an earlier success is not touched.
					part.delete();
					notifier.notify(DownloadState.FAILED);
				}
			}
		}.start();
	}
}
