/*
 * The callbacks a DownFile posts on the main thread: loading any number of times, then onSuccess
 * or onFailure.
 */
package com.peldelia.emp.client.core.component.downfile;

import java.io.File;

/** How a download goes: bytes so far of all, the file when done, or the failure. */
public interface DownFileProcess {
    void onSuccess(File file);

    void onFailure(int code, String message);

    void loading(int len, int alllen);
}
