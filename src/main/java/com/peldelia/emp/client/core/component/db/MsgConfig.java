/*
 * An immutable holder of one msg_config row, built by DBAdapter from a query or by PushService
 * from a message, with read-only getters for its three columns.
 */
package com.peldelia.emp.client.core.component.db;

/** Where a kind of push message leads: the app and its pages ("a.html|b.html", the first opened
 *  unless the page on top is one of them). */
public class MsgConfig {
    private final String msgType, appId, url;

    public MsgConfig(String msgType, String appId, String url) {
        this.msgType = msgType;
        this.appId = appId;
        this.url = url;
    }

    public String getMsgType() { return msgType; }

    public String getAppId() { return appId; }

    public String getUrl() { return url; }
}
