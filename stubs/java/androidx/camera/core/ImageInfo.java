// Stand-in for CameraX camera-core's ImageInfo (androidx.camera:camera-core, not served here).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
