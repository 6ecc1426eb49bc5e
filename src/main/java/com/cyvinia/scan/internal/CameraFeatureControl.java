/*
 * Contract for camera torch state, flash-unit detection and two float-driven zoom operations;
 * implementations decide how each applies.
 */
package com.cyvinia.scan.internal;

public interface CameraFeatureControl {

    /**
     * 当前是否开启手电筒补光
     */
    boolean isTorchEnabled();

    /**
     * 设置手电筒补光是否开启
     */
    void setTorchEnabled(boolean enabled);

    /**
     * 开启/关闭手电筒补光
     */
    void enableTorch(boolean torch);

    boolean hasFlashUnit();

    void zoomTo(float ratio);
    void lineZoomTo(float scaleX);

}
