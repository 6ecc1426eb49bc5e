/*
 * Remembers a position and flags whether the last SetPosition changed it; from -1, SetPosition(3)
 * returns true, and a second SetPosition(3) returns false.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

public class BaseItemCache {
    private int _Position = -1;
    private boolean _update = true;

    public BaseItemCache(int Position) {
        this.SetPosition(Position);
    }

    public boolean SetPosition(int Position) {
        this._update = Position != this._Position;
        this._Position = Position;
        return this._update;
    }

    public boolean isUpdate() {
        return this._update;
    }
}
