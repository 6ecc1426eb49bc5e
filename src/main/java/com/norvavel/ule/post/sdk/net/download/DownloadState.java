/*
 * Each value maps to one DownloadNotifier listener call; FAILED goes to OnError.
 */
package com.norvavel.ule.post.sdk.net.download;

/** Where a download is. */
public enum DownloadState {
	READY, STARTED, LOADING, COMPLETED, FAILED
}
