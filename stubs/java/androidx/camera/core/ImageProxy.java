// Stand-in for CameraX camera-core's ImageProxy and ImageInfo (androidx.camera:camera-core, not served
// here): one camera frame; a null crop rect means the whole frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageProxy extends AutoCloseable {
    Rect getCropRect();

    void setCropRect(Rect rect);

    int getFormat();

    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    Bitmap toBitmap();

    @Override
    void close();
}
