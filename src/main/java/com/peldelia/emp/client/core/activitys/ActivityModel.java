/*
 * className and type are fixed when the slot is created. used, pageUrl and preUrl are the parts
 * that change as the slot is taken and given back. Code that starts a page sets pageUrl on the
 * slot and names the slot's class in the Intent, so the slot and the page it shows stay paired.
 */
package com.peldelia.emp.client.core.activitys;

/** One slot of the page pool: the activity class that shows a page, whether it is in use, and the
 *  page it shows and the page it came from. */
public class ActivityModel {
    private boolean used;
    private final String className;
    private final String type;
    private String pageUrl;
    private String preUrl;

    public ActivityModel(boolean used, String className, String type) {
        this.used = used;
        this.className = className;
        this.type = type;
    }

    public boolean isUsed() { return used; }

    public void setUsed(boolean used) { this.used = used; }

    public String getClassName() { return className; }

    public String getType() { return type; }

    public String getPageUrl() { return pageUrl; }

    public void setPageUrl(String pageUrl) { this.pageUrl = pageUrl; }

    public String getPreUrl() { return preUrl; }

    public void setPreUrl(String preUrl) { this.preUrl = preUrl; }
}
