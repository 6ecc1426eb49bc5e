/*
 * Static helpers over the package manager that use the application context given to init, so init
 * must be called before any of them. AppLoader uses isInstalled to choose types; installPackage
 * hands a downloaded file to the installer, and launchPackage starts an installed app.
 */
package com.norvavel.ule.post.sdk.packageinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/** Installs and starts the recommended apps through the system's package manager. */
public class PackageInfoManager {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/**
	 * A package counts as not installed only when getPackageInfo throws NameNotFoundException.
	 */
	static boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Hands the downloaded package file to the system installer. */
	public static void installPackage(PrdListItem item) {
		// NEW_TASK is required because an application context, not an activity, starts the
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(item.fileUrl)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchPackage(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launcher activity is skipped without any message.
		if (intent != null) {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
