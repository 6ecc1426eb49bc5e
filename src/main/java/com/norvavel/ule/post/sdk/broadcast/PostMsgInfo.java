/*
 * Filled by UlePostPushStoreManager.getPushMsgeInfo from the msg_content column.
 */
package com.norvavel.ule.post.sdk.broadcast;

/** A push message kept for the shop; MSG_CONTENT is the Action text, as stored (ISO-8859-1). */
public class PostMsgInfo {
	public String MSG_CONTENT;
}
