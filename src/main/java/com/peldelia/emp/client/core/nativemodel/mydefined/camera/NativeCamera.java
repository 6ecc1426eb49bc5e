/*
 * Asks the page's baseCapacityBridge to open the camera, passing a JSON object with a callback id
 * and a target path. The callback id is the model id plus "onSuccess", so the result is routed to
 * this model's onSuccess handler.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.camera;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The camera for a page ("emp-camera"): takePicture(path) opens the system camera to take a photo
 *  into the app's res path ("path" when none is given); the photo taken raises
 *  MODELIDonSuccess(path), a cancel raises failureStartCamera (the page's baseCapacityBridge). */
public class NativeCamera extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeCamera(BaseActivity context) {
        super(context);
        setType("emp-camera");
    }

    public String takePicture(String path) {
        JSONObject p = new JSONObject();
        p.put("callBackId", getModelId() + "onSuccess");
        // A null or empty argument falls back to the "path" property; for example, takePicture("")
        // uses that property.
        p.put("path", path == null || path.isEmpty() ? getProperty("path") : path);
        // The bridge's result string is returned unchanged.
        return ((BaseCapacityBridge) EmpBridgeManager.getBridge(context, "baseCapacityBridge")).openCamera(p);
    }
}
