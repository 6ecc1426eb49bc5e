/*
 * Starts the tab's page through the group's LocalActivityManager and not through startActivity, so
 * the page lives inside the tab. The page window's decor view becomes the group's content.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.manager.ResourceManager;

/**
 * The content of one tab of NativeTabHost: shows the page at the extra "url" (a page url of the
 * current app) in a free page slot, inside this group.
 */
@SuppressWarnings("deprecation")
public class GroupActivity1 extends BaseGroupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        ActivityModel model = ((App) getApplication()).getInstance();
        // Without a url or a free slot, the group stays open with no content.
        if (url == null || model == null) return;
        // The tab's url is turned into a resource path and then into the script file name, the
        // same form that StartUpActivity passes as "jsUrl".
        String jsUrl = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
        // The slot is marked used here, before the page starts, so the next request does not hand
        // out the same slot.
        model.setUsed(true);
        model.setPageUrl(jsUrl);
        Intent page = new Intent();
        page.setClassName(this, model.getClassName());
        page.putExtra("jsUrl", jsUrl);
        page.putExtra("jsonData", getIntent().getStringExtra("jsonData"));
        page.putExtra("model", model.getClassName());
        // jsUrl also serves as the embedded activity's id in the LocalActivityManager.
        setContentView(getLocalActivityManager().startActivity(jsUrl, page).getDecorView());
    }
}
