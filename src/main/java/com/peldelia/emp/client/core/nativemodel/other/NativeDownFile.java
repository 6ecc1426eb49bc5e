/*
 * Hands downloads to the shared DownFileManagerBridge, keyed by the model id. start() resolves the
 * target file, and pause() reaches the same task through that key.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

/** A download ("DownLoadTask"): start() downloads "url" to "path" (in the app's res path; the
 *  download folder when none is given), under the model id, so that the page's pauseDownFile(id),
 *  reStartDownFile(id, url) and deleteDownFile(path) reach it. It raises MODELIDonLoading(done, all),
 *  MODELIDonSuccess(path) and MODELIDonFailure(message, code). */
public class NativeDownFile extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDownFile(BaseActivity context) {
        super(context);
        setType("emp-downfile");
    }

    public void start() {
        String url = getProperty("url"), path = getProperty("path");
        // With no path, the file name is what follows the url's last slash: a url ending
        // /files/a.zip is saved as a.zip in the download folder. A url with no slash is used
        // whole, since lastIndexOf gives -1.
        path = Tools.isStrEmpty(path) ? ResourceManager.getDownLoadDir() + url.substring(url.lastIndexOf('/') + 1)
                : ResourceManager.getResourcePathFormRes(path);
        DownFileManagerBridge.getInstance(context).start(getModelId(), url, path);
    }

    public void pause() {
        // Uses the same model-id key as start(), so it reaches only a download this model started.
        DownFileManagerBridge.getInstance(context).pauseDonwFile(getModelId());
    }
}
