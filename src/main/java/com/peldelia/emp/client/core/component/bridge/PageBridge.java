/*
 * Answers a page script's questions about the page it runs in, and drives that page. The script
 * url comes from the activity's intent extra "jsUrl". refresh hands a url and a params string to
 * the activity, and closePage finishes the activity. Every method answers the success result as
 * JSON text.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/** The page itself ("pageBridge"): what page it is, reloading it, closing it. */
public class PageBridge extends BaseBridge {
    public PageBridge(BaseActivity context) {
        super(context);
    }

    /** {pageUrl, pageId}: the page's script file and its page name (/name.html) */
    public String getPageInfo() {
        String url = context.getIntent().getStringExtra("jsUrl");
        JSONObject o = ResultUtil.getSuccessResult();
        o.put("pageUrl", url);
        // pageId is the part after the first "src", with "_emp__" removed and the extension
        // swapped: ".../src/_emp__home.js" gives "/home.html". A null url, or one without "src",
        // gives "".
        o.put("pageId", url == null || !url.contains("src") ? "" : url.split("src")[1].replaceAll("_emp__", "").replaceAll(".js", ".html"));
        return o.toJSONString();
    }

    /** {url, params}: loads the page's script again (url, else its own) with params */
    public String refresh(JSONObject params) {
        String url = params.getString("url");
        context.refresh(url == null ? context.getIntent().getStringExtra("jsUrl") : url, params.getString("params"));
        return ResultUtil.getSuccessResult().toJSONString();
    }

    public String closePage() {
        context.finish();
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
