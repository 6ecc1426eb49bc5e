/*
 * Creates one shared instance on first use; synchronized, so concurrent first calls still get the
 * same object.
 */
package com.norvavel.ule.post.sdk.util;

/** The one update manager of the recommended apps' list. */
public class UpdateManager {
	private static UpdateManager instance;

	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}
}
