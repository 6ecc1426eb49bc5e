/*
 * Reads one user message, copying each of its five keys as text only when present; a missing key
 * leaves null.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A message to the user; msgStatus "0" is unread.
 */
public class UleMessage {
	public String sendUsrOnlyid;
	public String msgSubject;
	public String msgContent;
	public String msgStatus;
	/**
	 * Raw text; nothing here parses it as a date.
	 */
	public String createTime;

	public UleMessage(d json) throws c {
		if (json.i("sendUsrOnlyid")) {
			sendUsrOnlyid = json.h("sendUsrOnlyid");
		}
		if (json.i("msgSubject")) {
			msgSubject = json.h("msgSubject");
		}
		if (json.i("msgContent")) {
			msgContent = json.h("msgContent");
		}
		if (json.i("msgStatus")) {
			msgStatus = json.h("msgStatus");
		}
		if (json.i("createTime")) {
			createTime = json.h("createTime");
		}
	}
}
