/*
 * Bridges a page's script to Android broadcasts. sendBroadcast sends an intent limited to this
 * program's package, and registerBroadcast adds a receiver per call, storing it in the page's
 * receiver list.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

/** Broadcasts between pages ("broadcastBridge"): sendBroadcast({action, data}) sends one inside the
 *  program; registerBroadcast({action}) has the page hear them, each raising
 *  onBroadcastReceive(action, data), until the page closes. */
public class BroadcastBridge extends BaseBridge {
    public BroadcastBridge(BaseActivity context) {
        super(context);
    }

    public String sendBroadcast(JSONObject p) {
        // setPackage keeps the intent inside this program. A missing data field is sent as a null
        // extra.
        context.sendBroadcast(new Intent(p.getString("action")).setPackage(context.getPackageName()).putExtra("data", p.getString("data")));
        return ResultUtil.getSuccessResult().toJSONString();
    }

    public String registerBroadcast(JSONObject p) {
        final BaseActivity page = context;
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing data extra reaches the page as an empty string rather than null.
                EventManager.callBack(page, "onBroadcastReceive", intent.getAction(), intent.getStringExtra("data") == null ? "" : intent.getStringExtra("data"));
            }
        };
        // RECEIVER_NOT_EXPORTED means only broadcasts from this program arrive.
        ContextCompat.registerReceiver(page, r, new IntentFilter(p.getString("action")), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Each call adds a new receiver, so registering one action twice raises onBroadcastReceive
        // twice per broadcast.
        page.getReceiverList().add(r);
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
