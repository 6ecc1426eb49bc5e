/*
 * Forwards getCacheFile to utils.ImageCacheFiles.getFile and adds nothing, so both names give the
 * same file for a URL.
 */
package com.evtemex.tordarel.app.cache;

import java.io.File;

/** The cached file of an image URL (see utils.ImageCacheFiles). */
public final class ImageCacheFiles {
    public static File getCacheFile(String url) {
        return com.evtemex.tordarel.app.utils.ImageCacheFiles.getFile(url);
    }
}
