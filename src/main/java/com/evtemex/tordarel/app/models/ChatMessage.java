/*
 * Plain Serializable record of one pushed message, keyed by msgId.
 */
package com.evtemex.tordarel.app.models;

import java.io.Serializable;

/** A system message pushed to the host. */
public class ChatMessage implements Serializable {
    public String msgId;
    public String appName;
    public String content;
}
