/*
 * Holds two id fields and two content fields side by side, all as text, with time also text as in
 * the messages table.
 */
package com.evtemex.tordarel.app.model;

import java.io.Serializable;

/** A message of an app: its id, type and JSON content, title and time. */
public class ChatMessage implements Serializable {
    public String id;
    public String msgId;
    public String msgType;
    public String title;
    public String appName;
    public String content;
    public String msgContent;
    public String time;
}
