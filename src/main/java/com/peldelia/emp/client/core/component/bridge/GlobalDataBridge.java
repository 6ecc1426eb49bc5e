package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

/** The bridge EmpBridgeManager creates for this name; its methods are not written yet (issue 4). */
public class GlobalDataBridge extends BaseBridge {
    public GlobalDataBridge(BaseActivity context) {
        super(context);
    }
}
