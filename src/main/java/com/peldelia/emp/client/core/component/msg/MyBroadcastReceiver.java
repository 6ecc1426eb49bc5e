/*
 * Reacts to any broadcast by filling in a missing notification token from MsgUtil and saving the
 * client config, leaving an existing token untouched.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

/**
 * 如果当前Token号为空,获取Token号并保存
 *
 */
public class MyBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Runs before reading the config on every broadcast.
        ConfigManager.init();
        ClientConfig clientConfig = ConfigManager.getClientConfig();
        String token = clientConfig.getNotifyToken();
        // A whitespace-only token such as "  " trims to "" and is replaced too.
        if (token == null || "".equals(token.trim())) { // Token号不存在
            clientConfig.setNotifyToken(MsgUtil.getTokenId(context));
            // Saving happens only after a new token is set.
            ConfigManager.saveClientConfig(clientConfig);
        }
    }
}
