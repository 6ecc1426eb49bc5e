// Stand-in for CameraX camera-core's CameraFilter (androidx.camera:camera-core, not served here).
package androidx.camera.core;

import java.util.List;

public interface CameraFilter {
    List<CameraInfo> filter(List<CameraInfo> cameraInfos);
}
