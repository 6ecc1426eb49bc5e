/*
 * Starts NFCReadWriteActivity to read or write an NFC tag from JSON request data, then turns the
 * one broadcast reply into a named EventManager callback. The constructor and each request
 * register a non-exported receiver for the "onNFCApiResponse" action, and a flag on the owning
 * BaseActivity stops it from being registered twice. The isRead field, set by the latest request,
 * decides whether a reply is reported as a read or a write result. The receiver unregisters itself
 * after handling one reply.
 */
package com.peldelia.emp.client.core.nfcApi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.List;

public class NFCApiBridge extends BaseBridge {
    /**
     * Created by registerResponseReceiver when absent, and set back to null by the receiver once
     * it has handled a reply.
     */
    private NFCWriteAndReadBroadcast receiver;
    /**
     * Shared between the request methods and the receiver; it reflects only the most recent
     * request call, not necessarily the request that produced the reply being handled.
     */
    private boolean isRead = true;

    public NFCApiBridge(BaseActivity context) {
        super(context);
        registerResponseReceiver();
    }

    @Override
    public String getSuccessResult(String information) {
        return super.getSuccessResult(information);
    }

    private void registerResponseReceiver() {
        // The flag is kept on the activity, not in this bridge, so checking it first keeps the
        // receiver from being registered a second time for the same activity.
        if (getContext().hasRegister_NFCApiBridge_NFCWriteAndReadBroadcast == false) {
            if (this.receiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("onNFCApiResponse");
                this.receiver = new NFCWriteAndReadBroadcast();
                registerNFCApiReceiver(filter);
                getContext().hasRegister_NFCApiBridge_NFCWriteAndReadBroadcast = true;
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction("onNFCApiResponse");
                registerNFCApiReceiver(filter);
                getContext().hasRegister_NFCApiBridge_NFCWriteAndReadBroadcast = true;
            }
        }
    }

    private void registerNFCApiReceiver(IntentFilter filter) {
        // From API 33 the platform overload takes the export flag directly; older versions go
        // through ContextCompat with the same not-exported flag, so broadcasts from other apps do
        // not reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this.context, this.receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private class NFCWriteAndReadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing retCode reads as 0, which lands in the failure branch in both modes.
            int retCode = intent.getIntExtra("retCode", 0);
            String retMsg = intent.getStringExtra("retMsg");
            // In read mode code 1 is success and 2 gets no callback; in write mode only 1 is
            // success and every other code, including 2, is reported as failed.
            if (isRead) {
                if (retCode == 1) {
                    EventManager.callBack(NFCApiBridge.this.context, "nfcApi_readData_success", retCode, retMsg);
                } else if (retCode == 2) {
                    // no callback for this result code
                } else {
                    EventManager.callBack(NFCApiBridge.this.context, "nfcApi_readData_failed", retCode, retMsg);
                }
            } else {
                if (retCode == 1) {
                    EventManager.callBack(NFCApiBridge.this.context, "nfcApi_writeData_success", retCode, retMsg);
                } else {
                    EventManager.callBack(NFCApiBridge.this.context, "nfcApi_writeData_failed", retCode, retMsg);
                }
            }
            // The receiver removes itself after one response. Each read or write request
            // registers it again before starting the activity.
            NFCApiBridge.this.context.unregisterReceiver(NFCApiBridge.this.receiver);
            // This runs for every reply, even a read reply with code 2 that produced no callback;
            // clearing the field and the activity flag lets the next registerResponseReceiver call
            // create and register a fresh receiver.
            NFCApiBridge.this.receiver = null;
            getContext().hasRegister_NFCApiBridge_NFCWriteAndReadBroadcast = false;

        }
    }


    public void readDataWithTypeFromNFC(JSONObject data) {
        // isRead is set before the duplicate check, so it changes even when the request returns
        // early because the activity is already running.
        isRead = true;
        if (isExistMainActivity(NFCReadWriteActivity.class)) return;
        // A missing dataType defaults to "Ndef"; the lookup runs once for the null test and again
        // for the value.
        String dataType = (JsonUtil.getJsonString(data, "dataType") == null) ? "Ndef" : JsonUtil.getJsonString(data, "dataType");
        Intent intent = new Intent();
        intent.setClass(getContext(), NFCReadWriteActivity.class);
        intent.putExtra("dataType", dataType);
        intent.putExtra("actionType", "read");
        // Registering before startActivity puts the receiver in place before the activity can send
        // its reply.
        registerResponseReceiver();
        getContext().startActivity(intent);
    }

    public void writeDataWithTypeToNFC(JSONObject data) {
        isRead = false;
        if (isExistMainActivity(NFCReadWriteActivity.class)) return;
        String dataType = (JsonUtil.getJsonString(data, "dataType") == null) ? "Ndef" : JsonUtil.getJsonString(data, "dataType");
        // Missing content is sent as an empty string instead of null.
        String dataContent = (JsonUtil.getJsonString(data, "dataContent") == null) ? "" : JsonUtil.getJsonString(data, "dataContent");
        Intent intent = new Intent();
        intent.setClass(getContext(), NFCReadWriteActivity.class);
        intent.putExtra("dataType", dataType);
        intent.putExtra("dataContent", dataContent);
        intent.putExtra("actionType", "write");
        registerResponseReceiver();
        getContext().startActivity(intent);
    }

    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(getContext(), activity);
        // resolveActivity gives null when no installed component matches, and the method then
        // returns false without looking at tasks.
        ComponentName cmpName = intent.resolveActivity(getContext().getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first ten running tasks are examined, and a match needs the activity to be
            // the base of a task, not merely somewhere in it.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);  //获取从栈顶开始往下查找的10个activity
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;  //跳出循环
                }
            }
        }
        return flag;
    }
}
