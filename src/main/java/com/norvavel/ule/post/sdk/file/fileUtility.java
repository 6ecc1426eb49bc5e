/*
 * Maps URLs to file names and resolves them in two folders. The folder helpers pick external or
 * internal storage by isSdPresent and create the folder, and the find methods return a file only
 * if it exists.
 */
package com.norvavel.ule.post.sdk.file;

import android.os.Environment;

import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.post.sdk.device.androiddevice;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Names and places of the files the shop keeps: cached images and downloaded packages. */
public class fileUtility {
	/** A file name for a URL: the MD5 of the URL in hex, keeping the URL's extension. */
	public static String createFileName(String url) {
		String ext = "";
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
			ext = url.substring(dot);
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x restores the leading zeros the BigInteger drops, so the name is always 32 hex
			// digits plus the extension.
			return String.format("%032x", new BigInteger(1, md5)) + ext;
		} catch (Exception e) {
			// Taken when the digest step throws; hashCode may be negative, giving names such as
			// "-12345.jpg".
			return String.valueOf(url.hashCode()) + ext;
		}
	}

	private static File cacheFolder(DeviceInfo info) {
		File dir = info.isSdPresent() ? info.getExternalcachepath() : info.getInternalcachepath();
		dir.mkdirs();
		return dir;
	}

	/** The file for name in the cache folder, which may not exist yet. */
	public static File createLocalFileInCachedforder(androiddevice device, String name) {
		// Only builds the path; no file is created.
		return new File(cacheFolder(device.deviceInfo), name);
	}

	/** The file for name in the cache folder, or null when there is none. */
	public static File findLocalFileInCacheFolder(androiddevice device, String name) {
		File f = new File(cacheFolder(device.deviceInfo), name);
		return f.exists() ? f : null;
	}

	/** The downloaded file for name, or null when there is none. */
	public static File findLocalFileInDownloadFolder(DeviceInfo info, String name) {
		File f = new File(downloadFolder(info), name);
		return f.exists() ? f : null;
	}

	public static File downloadFolder(DeviceInfo info) {
		File dir = new File(info.isSdPresent() ? Environment.getExternalStorageDirectory() : info.getInternalcachepath(),
				"ULE/Download");
		dir.mkdirs();
		return dir;
	}
}
