/*
 * Reports the device's default time zone to the page as a success result in JSON.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

import java.util.TimeZone;

/** The device's time zone ("timeZoneBridge"): getTimeZone() answers its id, its offset from UTC now
 *  (minutes) and its name. */
public class TimeZoneBridge extends BaseBridge {
    public TimeZoneBridge(BaseActivity context) {
        super(context);
    }

    public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        JSONObject o = ResultUtil.getSuccessResult();
        o.put("timeZoneId", tz.getID());
        // getOffset includes daylight saving at this instant; dividing milliseconds by 60000 gives
        // minutes, so 28800000 ms becomes 480, and a zone west of UTC gives a negative number.
        o.put("offset", tz.getOffset(System.currentTimeMillis()) / 60000);
        o.put("displayName", tz.getDisplayName());
        return o.toJSONString();
    }
}
