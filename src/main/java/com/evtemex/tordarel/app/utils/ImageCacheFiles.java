/*
 * Maps an image URL to its cache file, so the same URL always gives the same path.
 */
package com.evtemex.tordarel.app.utils;

import com.evtemex.android.common.util.SignDigest;
import com.evtemex.tordarel.app.AppUtil;

import java.io.File;

/** Where a downloaded image is kept: in AppUtil.getImageDir(), named by the digest of its URL. */
public final class ImageCacheFiles {
    public static File getFile(String url) {
        // Only builds the path; the file may not exist yet.
        return new File(AppUtil.getImageDir(), SignDigest.digest(url));
    }
}
