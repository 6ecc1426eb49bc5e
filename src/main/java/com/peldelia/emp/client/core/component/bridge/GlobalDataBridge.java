/*
 * Stores text values under the page's keys in one private preference file. Because every page uses
 * the same file, a key written by one page is read by all the others.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/** Values every page of every app shares, kept across starts ("globalDataBridge"): setData({key,
 *  value}), getData({key}) (the value, "" when none), removeData({key}). */
public class GlobalDataBridge extends BaseBridge {
    public GlobalDataBridge(BaseActivity context) {
        super(context);
    }

    private SharedPreferences data() {
        return context.getSharedPreferences("emp_global_data", Context.MODE_PRIVATE);
    }

    public String setData(JSONObject p) {
        // apply() writes to disk in the background, but the value is visible at once, so a getData
        // right after returns it.
        data().edit().putString(p.getString("key"), p.getString("value")).apply();
        return ResultUtil.getSuccessResult().toJSONString();
    }

    public String getData(JSONObject p) {
        // getData returns the stored value itself, not a success result like the other methods.
        return data().getString(p.getString("key"), "");
    }

    public String removeData(JSONObject p) {
        data().edit().remove(p.getString("key")).apply();
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
