package com.peldelia.emp.client.core.nativeAbility;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;

/** The bridge EmpBridgeManager creates for this name; its methods are not written yet (issue 4). */
public class ContactsBridge extends BaseBridge {
    public ContactsBridge(BaseActivity context) {
        super(context);
    }
}
