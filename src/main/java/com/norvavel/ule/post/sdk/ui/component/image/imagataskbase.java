/*
 * A task is built per picture with the original URL, size and target view; handler is never set in
 * this class, so the code that starts the task sets it. run stops at once if setIsOver(true) came
 * first; otherwise it calls dorequestcore. A fetched drawable is cached in memory and, when a
 * device is known, on file, under fileUtility.createFileName of the mapped URL. isOver is checked
 * again before sendMessageCore. getfromdefault reads entries by that same cache name.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.net.download.IFileCache;
import com.norvavel.ule.post.sdk.sdkcontext;

/**
 * Loads one image for an ImageViewEx off the main thread: the subclass fetches it
 * (dorequestcore), the picture goes into the memory and file caches under the name of its URL,
 * and the subclass posts the result to the view's handler (sendMessageCore), unless the view has
 * let go of the task meanwhile.
 */
public abstract class imagataskbase implements Runnable {
	/** The picture size asked for: L a thumbnail, O the picture as it is, XL the large picture. */
	public enum ImageType {
		L, O, XL
	}

	public Handler handler;
	public String laststate = "";
	public String OrgImageURL;
	public String MapedimageURL;
	public String RedirectImageURL;
	public int ResponseCode;
	public DrawableCache Imagecache;
	public ImageType imageType;
	/** The view the picture is for; its size sets how far the picture is scaled down. */
	public ImageViewEx imageTemp;
	/**
	 * volatile so a setIsOver from another thread is seen by run between its steps.
	 */
	private volatile boolean isOver;

	public imagataskbase(String orgImageURL, ImageType type, ImageViewEx view) {
		OrgImageURL = orgImageURL;
		imageType = type;
		MapedimageURL = GetImageURL(orgImageURL, type);
		imageTemp = view;
	}

	/** The URL of the picture in the size asked for; the shop's server sizes pictures itself. */
	public static String GetImageURL(String url, ImageType type) {
		// Returns the URL unchanged for every type, so MapedimageURL always equals OrgImageURL.
		return url;
	}

	private static IFileCache memory() {
		return new ImageMemoryCacheProvider();
	}

	/** The cached picture for a cache name, from memory first, then from the cache folder. */
	public static DrawableCache getfromdefault(String key) {
		DrawableCache dc = memory().get(key);
		// The file cache is read only once sdkcontext.device is set; before that, only memory is
		// consulted.
		if (dc == null && sdkcontext.device != null) {
			dc = new ImagePermanentCacheProvider(sdkcontext.device).get(key);
			if (dc != null && dc.obj != null) {
				// A picture found on file is copied into memory; a file entry without a drawable
				// counts as a miss.
				memory().put(key, dc.obj);
			} else {
				dc = null;
			}
		}
		return dc;
	}

	public void setIsOver(boolean over) {
		isOver = over;
	}

	public abstract void sendMessageCore(Handler handler);

	protected abstract boolean dorequestcore();

	@Override
	public void run() {
		if (isOver) {
			return;
		}
		// Caches only when the request succeeded and produced a drawable, but the result is sent
		// in either case.
		if (dorequestcore() && Imagecache != null && Imagecache.obj != null) {
			String key = fileUtility.createFileName(MapedimageURL);
			Drawable d = Imagecache.obj;
			memory().put(key, d);
			if (sdkcontext.device != null) {
				new ImagePermanentCacheProvider(sdkcontext.device).put(key, d);
			}
		}
		// Checked again because the fetch may take time and the view may have let go of the task
		// meanwhile.
		if (!isOver) {
			sendMessageCore(handler);
		}
	}
}
