/*
 * Lets the background service close the database of the shared DatabaseHelper.
 */
package com.evtemex.tordarel.app.managers;

import android.content.Context;

import com.evtemex.tordarel.app.db.DatabaseHelper;

/** The local store of the background service; close releases the database. */
public class LocalStore {
    private final Context context;

    private LocalStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new object on each call, but all of them reach one helper, so any close closes it
     * for every user.
     */
    public static LocalStore getInstance(Context context) {
        return new LocalStore(context);
    }

    public void close() {
        DatabaseHelper.getInstance(context).close();
    }
}
