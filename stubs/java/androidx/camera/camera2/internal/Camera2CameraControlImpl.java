// Stand-in for CameraX camera-camera2's internal Camera2CameraControlImpl (not served here): only
// named as a parameter type by the scan SDK.
package androidx.camera.camera2.internal;

public class Camera2CameraControlImpl {
}
