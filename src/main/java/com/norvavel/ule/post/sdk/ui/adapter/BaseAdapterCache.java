/*
 * Keeps a pending int and a committed one that starts at -1; update() reports whether they match
 * and then commits, so after setOldValue(2) it returns false and then true.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

public abstract class BaseAdapterCache {
    private int tempValue;
    private int oldValue = -1;

    public BaseAdapterCache() {
    }

    public void setOldValue(int value) {
        this.tempValue = value;
    }

    public boolean update() {
        boolean result = this.oldValue == this.tempValue;
        this.oldValue = this.tempValue;
        return result;
    }
}
