/*
 * Wraps a CameraView as a page widget. creatUi must run before any other method, because each one
 * casts the native widget to CameraView and delegates to it.
 */
package com.peldelia.emp.client.core.cameraview;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.CameraView;

/** The camera's picture shown in the page ("emp-cameraview", a CameraView): takePicture(path) saves
 *  a photo to the app's res path and raises MODELIDtakePicture(path); zoomIn/zoomOut(steps); close. */
public class NativeCameraView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeCameraView(BaseActivity context) {
        super(context);
        setType("emp-cameraview");
    }

    @Override
    public void creatUi() {
        // The model id goes to the view, so the view can name the widget's events after it.
        setNativeWidget(new CameraView(context, getModelId()));
    }

    public void takePicture(String path) {
        ((CameraView) getNativeWidget()).takePicture(path);
    }

    public void zoomIn(String steps) {
        ((CameraView) getNativeWidget()).zoomIn(steps);
    }

    public void zoomOut(String steps) {
        ((CameraView) getNativeWidget()).zoomOut(steps);
    }

    public void close() {
        ((CameraView) getNativeWidget()).close();
    }
}
