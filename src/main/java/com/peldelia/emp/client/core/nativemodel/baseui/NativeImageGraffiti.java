/*
 * Signature pad whose drawing surface gets an app picture behind the strokes, loaded through the
 * resource path.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

/** Drawing over a picture ("emp-graffiti"): the picture "src" of the app is the background of a
 *  signature pad; save(path) writes picture and drawing together. */
public class NativeImageGraffiti extends NativeSignature {
    private static final long serialVersionUID = 1L;

    public NativeImageGraffiti(BaseActivity context) {
        super(context);
        setType("emp-graffiti");
    }

    @Override
    public void render() {
        // The picture is set after super.render because the pad view is created only there.
        super.render();
        setSrc(getProperty("src"));
    }

    public void setSrc(String src) {
        if (Tools.isStrEmpty(src)) return;
        String path = ResourceManager.getResourcePathFormRes(src);
        // Tries the resource file on disk first, then the asset form of the same path.
        if (!FileUtil.isFileExist(path)) path = ResourceManager.convertToAssetPath(path);
        ((DrawView) getNativeWidget()).background = ImageUtil.getBitmapFromSrc(path);
        // invalidate forces a redraw, so the new background shows without waiting for a stroke.
        getNativeWidget().invalidate();
    }
}
