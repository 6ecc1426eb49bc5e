/*
 * Each bridge holds the page it serves in context, and its methods return their result as JSON
 * text.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/** A set of native abilities that page scripts call by name (EmpBridgeManager, fireBridgeMethod). */
public class BaseBridge {
    protected BaseActivity context;

    /**
     * A bridge made this way has a null context until setContext is called.
     */
    public BaseBridge() {
    }

    public BaseBridge(BaseActivity context) {
        this.context = context;
    }

    public BaseActivity getContext() {
        return context;
    }

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     * Wraps msg in the common success result, as text.
     */
    public String getSuccessResult(String msg) {
        return ResultUtil.getSuccessResult(msg).toString();
    }
}
