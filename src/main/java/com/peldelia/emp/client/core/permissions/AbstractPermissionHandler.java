/*
 * Holds the request code and permission group code of a pending request; a subclass receives the
 * grant results through onPermissionCallback.
 */
package com.peldelia.emp.client.core.permissions;

/** A page's pending permission request (BaseActivity.requestGroupPermissions): its request code, the
 *  permission group it asks for, and what to do with the answer. */
public abstract class AbstractPermissionHandler {
    private int requestCode;
    private int groupCode;

    public abstract void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults);

    public int getRequestCode() { return requestCode; }

    public void setRequestCode(int requestCode) { this.requestCode = requestCode; }

    public int getGroupCode() { return groupCode; }

    public void setGroupCode(int groupCode) { this.groupCode = groupCode; }
}
