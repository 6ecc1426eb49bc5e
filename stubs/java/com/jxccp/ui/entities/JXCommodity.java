package com.jxccp.ui.entities;

/** Stand-in for the JiaXin customer-service SDK's goods card shown before a chat (only kept). */
public class JXCommodity {
    public String title, content, imgUrl, url;

    public void setTitle(String v) { title = v; }
    public void setContent(String v) { content = v; }
    public void setImgUrl(String v) { imgUrl = v; }
    public void setUrl(String v) { url = v; }
}
