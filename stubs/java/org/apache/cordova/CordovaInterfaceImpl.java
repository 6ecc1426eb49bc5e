package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for Cordova: the activity side of a Cordova view; an activity result goes to the plug-in
 *  that asked for it (none here, as no plug-in class is loaded). */
public class CordovaInterfaceImpl {
    protected final Activity activity;
    int lastRequestCode = -1;

    public CordovaInterfaceImpl(Activity activity) { this.activity = activity; }

    public Activity getActivity() { return activity; }

    /**
     * Always returns false, unlike Cordova, which returns true after handing the result to a
     * waiting plug-in.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        lastRequestCode = requestCode;
        return false;
    }
}
