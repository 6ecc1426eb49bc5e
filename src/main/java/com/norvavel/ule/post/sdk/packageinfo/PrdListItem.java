/*
 * A plain holder filled by AppLoader; appType selects the button, and AppLoader sets fileUrl when
 * it finds the downloaded file.
 */
package com.norvavel.ule.post.sdk.packageinfo;

/** A recommended app in the personal centre and what its button does now. */
public class PrdListItem {
	public enum APP_TYPE {
		OPEN, INSTALL, UPDATE, DOWNLOAD, DOWNLOADING
	}

	public APP_TYPE appType;
	public String downloadUrl;
	public String fileUrl;
	public String packageName;
	public String ImageUrl;
	public String appName;
	public String appDescription;
}
