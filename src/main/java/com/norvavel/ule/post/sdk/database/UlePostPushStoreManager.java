/*
 * Stores and finds push message contents by id in push_msg. Every call gets the shared database
 * through UleDataBaseHelper.open with sdkcontext.device, which must be set first.
 */
package com.norvavel.ule.post.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavel.ule.post.sdk.broadcast.PostMsgInfo;
import com.norvavel.ule.post.sdk.sdkcontext;

/** The push messages for the shop, by message id (the MSG_ID extra of the push intent). */
public class UlePostPushStoreManager {
	/**
	 * Null until newInstanceUlePostPushStroeManager runs; each later call replaces it.
	 */
	public static UlePostPushStoreManager mUPPSManager;

	public static void newInstanceUlePostPushStroeManager() {
		mUPPSManager = new UlePostPushStoreManager();
	}

	private SQLiteDatabase db() {
		return UleDataBaseHelper.open(sdkcontext.device.context());
	}

	/** Keeps a push message that the shop opens when its notification is tapped. */
	public void putPushMsgeInfo(String msgId, String content) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("msg_content", content);
		// Inserts, or overwrites the stored content when msg_id already exists.
		db().replace("push_msg", null, values);
	}

	public PostMsgInfo getPushMsgeInfo(String msgId) {
		Cursor c = db().rawQuery("SELECT msg_content FROM push_msg WHERE msg_id = ?", new String[] { msgId });
		try {
			// No row gives null; the finally block closes the cursor on either return.
			if (!c.moveToFirst()) {
				return null;
			}
			PostMsgInfo info = new PostMsgInfo();
			info.MSG_CONTENT = c.getString(0);
			return info;
		} finally {
			c.close();
		}
	}
}
