/*
 * Each call starts its own thread, which opens the address, decodes the stream into a bitmap and
 * posts it to the activity's UI thread, because views may only be changed there.
 */
package com.veltelio.android.subscription.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads a cover picture off the UI thread and shows it; a failed load leaves the view as it is. */
public class ImageLoader {
	private final Activity activity;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void displayImage(final String url, final ImageView view) {
		// With a null or empty address no thread starts and the view keeps its current image.
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream yields null for data that is not an image, so such a response
					// is dropped without any message.
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// Network and decode errors are only logged.
					android.util.Log.d("veltelio", "image " + url + ": " + e);
				}
			}
		}).start();
	}
}
