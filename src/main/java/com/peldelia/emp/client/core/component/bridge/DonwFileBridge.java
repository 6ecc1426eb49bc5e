/*
 * Each method turns the page's arguments into paths and hands them to the shared
 * DownFileManagerBridge. Progress and results reach the page only through that manager's events,
 * so each method just returns success once the request is passed on.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

/** Downloads for the page ("donwFileBridge"): downFile({id, url, path}) (path in the app's res path,
 *  the download folder when none), pauseDownFile({id}), reStartDownFile({id, url}),
 *  deleteDownFile({path}). Events: ID onLoading(done, all), ID onSuccess(path), ID onFailure(message, code). */
public class DonwFileBridge extends BaseBridge {
    public DonwFileBridge(BaseActivity context) {
        super(context);
    }

    private DownFileManagerBridge manager() {
        // The manager is fetched for each call and never kept in a field.
        return DownFileManagerBridge.getInstance(context);
    }

    public String downFile(JSONObject p) {
        String url = p.getString("url"), path = p.getString("path");
        path = Tools.isStrEmpty(path) ? ResourceManager.getDownLoadDir() + url.substring(url.lastIndexOf('/') + 1)
                : ResourceManager.getResourcePathFormRes(path);
        manager().start(p.getString("id"), url, path);
        // The resolved path is returned, so the page learns where the file will be written.
        return ResultUtil.getSuccessResult(path).toJSONString();
    }

    public String pauseDownFile(JSONObject p) {
        manager().pauseDonwFile(p.getString("id"));
        return ResultUtil.getSuccessResult().toJSONString();
    }

    public String reStartDownFile(JSONObject p) {
        manager().reStartDownFile(p.getString("id"), p.getString("url"));
        return ResultUtil.getSuccessResult().toJSONString();
    }

    public String deleteDownFile(JSONObject p) {
        // The path is resolved the same way downFile resolves it, so a file downloaded with a res
        // path can be deleted with that same path.
        manager().deleteDownFile(ResourceManager.getResourcePathFormRes(p.getString("path")));
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
