/*
 * Declares a keyed image cache: get returns a DrawableCache, the two puts store a stream or an
 * object, and a listener hears progress.
 */
package com.norvavel.ule.post.sdk.net.download;

import com.norvavel.ule.post.sdk.ui.component.image.DrawableCache;

import java.io.InputStream;

/** A cache of images by key: in memory or in files. */
public interface IFileCache {
	DrawableCache get(Object key);

	void put(Object key, InputStream datastream);

	void put(Object key, Object obj);

	void setonProgressListener(FilePermanentCacheProvider$onProgressListener progressListener);
}
