package com.jxccp.ui.view;

import android.app.Activity;

/** Stand-in for the JiaXin customer-service SDK's chat start screen: no chat service, an empty screen. */
public class JXInitActivity extends Activity {
}
