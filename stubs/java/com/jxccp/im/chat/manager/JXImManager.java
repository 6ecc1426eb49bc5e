package com.jxccp.im.chat.manager;

import com.jxccp.im.chat.common.entity.JXCustomerConfig;
import com.jxccp.im.chat.common.entity.JXTraderConfig;

/** Stand-in for the JiaXin customer-service SDK's manager: no chat service; it keeps the channel, the
 *  customer and trader it is given, and a logout forgets the customer. */
public class JXImManager {
    private static final JXImManager INSTANCE = new JXImManager();
    public String channelNumber;

    public static JXImManager getInstance() { return INSTANCE; }

    public void setChannelNumber(String v) { channelNumber = v; }

    public static class Config {
        private static final Config INSTANCE = new Config();
        public JXCustomerConfig customerConfig;
        public JXTraderConfig traderConfig;

        public static Config getInstance() { return INSTANCE; }

        public void setCustomerConfig(JXCustomerConfig v) { customerConfig = v; }

        public void setTraderConfig(JXTraderConfig v) { traderConfig = v; }
    }

    public static class Login {
        private static final Login INSTANCE = new Login();

        public static Login getInstance() { return INSTANCE; }

        public void logout() { Config.INSTANCE.customerConfig = null; }
    }
}
