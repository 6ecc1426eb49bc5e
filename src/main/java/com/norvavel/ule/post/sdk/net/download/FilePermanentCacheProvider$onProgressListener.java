package com.norvavel.ule.post.sdk.net.download;

/** Hears how far a file being put into a cache has got. */
public interface FilePermanentCacheProvider$onProgressListener {
}
