/*
 * Holds a publicly assignable LoginCallBack for other code; the constructor only hands the
 * activity to BaseBridge.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack;
import com.peldelia.emp.client.core.BaseActivity;

public class PluginBridge extends BaseBridge{
    public PluginBridge(BaseActivity context) {
        super(context);
    }
    public LoginCallBack loginCallBack;
}
