/*
 * Builds PrdListItems from the index entries that name a package, and gives each item a button
 * type. The type depends on whether the package is installed or its package file is already in the
 * download folder. A package broadcast receiver, registered in the constructor, recomputes every
 * item's type on any install or removal and then calls OnPackageInfoChange. addData calls
 * OnPackageInfoloaded. PackageInfoManager.init must have run first, because setType asks it.
 */
package com.norvavel.ule.post.sdk.packageinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavel.ule.common.domain.IndexItem;
import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.sdkcontext;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the apps of the index into list items whose type says what their button does: open an
 * installed app, install a downloaded one, or download it. It hears installs and removals.
 */
public class AppLoader {
	public interface PackageInfoStatelistener {
		void OnPackageInfoloaded(List<PrdListItem> list);

		void OnPackageInfoChange();
	}

	private final Context context;
	private final List<PrdListItem> items = new ArrayList<PrdListItem>();
	private PackageInfoStatelistener listener;

	public AppLoader(Context context) {
		// The application context is kept, so the receiver registered below is not tied to
		// whichever activity built this loader.
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Every item is recomputed, because the package named in the broadcast is not
				// checked.
				for (PrdListItem item : items) {
					setType(item);
				}
				if (listener != null) {
					listener.OnPackageInfoChange();
				}
			}
		}, filter);
	}

	public void setOnPackageInfoStatelistener(PackageInfoStatelistener l) {
		listener = l;
	}

	/** Adds the index's apps (items without a package are pictures, not apps). */
	public void addData(List<IndexItem> indexInfo) {
		for (IndexItem index : indexInfo) {
			if (index.packageName == null || index.packageName.length() == 0) {
				continue;
			}
			PrdListItem item = new PrdListItem();
			item.appName = index.appName;
			item.appDescription = index.appDescription;
			item.packageName = index.packageName;
			item.downloadUrl = index.downloadUrl;
			item.ImageUrl = index.imgUrl;
			setType(item);
			items.add(item);
		}
		if (listener != null) {
			// items keeps growing across calls, so the listener gets every app added so far, or
			// null instead of an empty list when there are none.
			listener.OnPackageInfoloaded(items.isEmpty() ? null : items);
		}
	}

	/**
	 * Installed wins (OPEN); next comes a downloaded file (INSTALL, with fileUrl set); otherwise
	 * the type is DOWNLOAD. An item marked DOWNLOADING keeps that mark while no file exists yet.
	 */
	private void setType(PrdListItem item) {
		if (PackageInfoManager.isInstalled(item.packageName)) {
			item.appType = PrdListItem.APP_TYPE.OPEN;
			return;
		}
		java.io.File file = item.downloadUrl == null ? null : fileUtility.findLocalFileInDownloadFolder(
				sdkcontext.device.deviceInfo, fileUtility.createFileName(item.downloadUrl));
		if (file != null) {
			item.fileUrl = file.getPath();
			item.appType = PrdListItem.APP_TYPE.INSTALL;
		} else if (item.appType != PrdListItem.APP_TYPE.DOWNLOADING) {
			item.appType = PrdListItem.APP_TYPE.DOWNLOAD;
		}
	}
}
