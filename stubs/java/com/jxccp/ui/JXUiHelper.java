package com.jxccp.ui;

import com.jxccp.ui.entities.JXCommodity;

/** Stand-in for the JiaXin customer-service SDK's UI settings (no chat screens: only kept). */
public class JXUiHelper {
    private static final JXUiHelper INSTANCE = new JXUiHelper();
    public boolean showRobotTransfer, msgBox, showEndSession, hasRobot;
    public String currentChannelNo;
    public JXCommodity commodity;

    public static JXUiHelper getInstance() { return INSTANCE; }

    public void setShowRobotTransferEnable(boolean v) { showRobotTransfer = v; }
    public void setMsgBoxEnable(boolean v) { msgBox = v; }
    public void setShowEndSessionEnable(boolean v) { showEndSession = v; }
    public void setHasRobot(boolean v) { hasRobot = v; }
    public void setCurrentChannelNo(String v) { currentChannelNo = v; }
    public void setJxCommodity(JXCommodity v) { commodity = v; }
}
