/*
 * Gathers start-up facts for a page into one ordered JSON string on each call, keeping no state
 * between calls.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.JsonUtil;

/** What a page needs to set itself up ("emp-init"): getInfo() answers the current app's id, the
 *  client configuration and the screen size (dp). */
public class NativeInit extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeInit(BaseActivity context) {
        super(context);
        setType("emp-init");
    }

    public String getInfo() {
        // The true argument makes the object keep insertion order, so the keys come out in the
        // order they are put.
        JSONObject o = new JSONObject(true);
        o.put("appId", AppManager.getCurrentAppId());
        o.put("clientConfig", JsonUtil.toJSON(ConfigManager.getClientConfig()));
        android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
        // Pixels divided by density and rounded give dp: 1080 px at density 2.75 gives 392.7,
        // answered as 393.
        o.put("screenWidth", Math.round(m.widthPixels / m.density));
        o.put("screenHeight", Math.round(m.heightPixels / m.density));
        return o.toJSONString();
    }
}
