/*
 * Builds a Fresco SimpleDraweeView for the "emp-gif-image-view" widget from its "src" property.
 * render calls setSrc first, which chooses how to load the image. A local path is resolved through
 * ResourceManager: a ".gif" is decoded into a GifDrawable and any other file is set as a URI. An
 * http(s) source goes through a Fresco controller with auto-played animation when it contains
 * "gif", and through Glide otherwise. setSrc then sizes the view from "width" and "height" and
 * sets its scale type. After the base render, the scale type, placeholder image and failure image
 * are applied again, but only while this view is the registered native widget.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.Serializable;

import pl.droidsonroids.gif.GifDrawable;

public class NativeGifImageView extends BaseWidgetModel implements
        Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by setSrc, either from the JSON-wrapped source or from the "scaleType" property;
     * "fitCenter" selects centred scaling, and any other value, null included, gives FIT_XY.
     */
    String scaleType;

    /**
     * Replaced by a new view each time setSrc loads a local source. It is reused for network
     * sources, and created empty when src is null.
     */
    private SimpleDraweeView gifImageView = null;

    private ActivityBroadcast receiver = null;

    public NativeGifImageView() {
    }

    public NativeGifImageView(BaseActivity context) {
        super(context);
        setType("emp-gif-image-view");
    }

    @Override
    public void creatUi() {
        // Does nothing until setSrc has created the view. Otherwise it forces FIT_XY on both the
        // Fresco hierarchy and the ImageView; render later changes both for "fitCenter".
        if (gifImageView != null) {
            GenericDraweeHierarchy hierarchy = gifImageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            gifImageView.setHierarchy(hierarchy);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setNativeWidget(gifImageView);
        }
    }

    @Override
    public void render() {
        // setSrc runs before the base render, so the view, its layout params and scaleType are
        // already in place for the base render and for the steps that follow.
        setSrc(getProperty("src"));
        super.render();
        GenericDraweeHierarchy hierarchy = gifImageView.getHierarchy();
        // Applies only while this view is the registered native widget. "fitCenter" maps to
        // FIT_CENTER on the ImageView but to Fresco's CENTER on the hierarchy; any other value
        // maps to FIT_XY on both.
        if (getNativeWidget() == gifImageView && gifImageView != null) {
            if ("fitCenter".equals(scaleType)) {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            } else {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
        gifImageView.setHierarchy(hierarchy);

        // Placeholder and failure images come last; each is set on the view's existing
        // hierarchy.
        setPreLoadImg(getProperty("preLoadImg"));
        setLoadErrorImg(getProperty("loadErrorImg"));
    }

    /**
     * 设置gif图片资源
     */
    public void setSrc(String src) {
        if (src != null) {
            setProperty("src", src);

            // A value containing "{" is parsed as JSON. For example,
            // {"src":"a.gif","scaleType":"fitCenter"} sets scaleType to "fitCenter" and continues
            // with src "a.gif". A plain path takes scaleType from the "scaleType" property
            // instead.
            if (src.indexOf("{") >= 0) {
                JSONObject obj = JSONObject.parseObject(src);
                scaleType = obj.getString("scaleType");
                src = obj.getString("src");
            } else {
                scaleType = getProperty("scaleType");
            }

            // Any source that does not start with "http" is treated as a local resource path; this
            // test already covers "https".
            if (!src.startsWith("http") && !src.startsWith("https")) {
                String absPath = ResourceManager.getResourcePathFormRes(src);
                File imageFile = new File(absPath);
                try {
                    // A ".gif" is decoded from the resolved file path; other local images are
                    // loaded from the resolved file as a URI.
                    if (src.endsWith(".gif")) {
                        gifImageView = new SimpleDraweeView(getContext());
                        GifDrawable gifFromFile = new GifDrawable(imageFile);
                        gifImageView.setImageDrawable(gifFromFile);
                    } else {
                        gifImageView = new SimpleDraweeView(getContext());
                        Uri uri =
                                Uri.fromFile(imageFile);
                        gifImageView.setImageURI(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    // The check is case-insensitive and matches "gif" anywhere in the URL, so a
                    // URL with "GIF" in a directory name also takes the Fresco path.
                    if (src.toLowerCase().contains("gif")) {
                        if (gifImageView == null) {
                            gifImageView = new SimpleDraweeView(getContext());
                        }
                        // ResizeOptions asks Fresco to decode the image at a reduced size of 240
                        // by 240 instead of at full size.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(src))
                                .setResizeOptions(new ResizeOptions(240, 240))
                                .build();
                        // Passing the view's current controller lets Fresco reuse it, and
                        // auto-play starts animated images as soon as they load.
                        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                .setOldController(gifImageView.getController())
                                .setAutoPlayAnimations(true);
                        PipelineDraweeController controller = (PipelineDraweeController) builder
                                .setImageRequest(request).build();
                        gifImageView.setController(controller);
                    } else {
                        if (gifImageView == null) {
                            gifImageView = new SimpleDraweeView(getContext());
                        }
                        // Non-GIF network images are loaded by Glide, bound to the widget's
                        // activity.
                        Glide.with(context).load(
                                src).into(gifImageView);
                    }
                } catch (Exception e) {
                    // Load failures are only printed; the view created above stays in place, so
                    // render and the sizing below still have a view to work with.
                    e.printStackTrace();
                }

            }
            // Overwrites the raw value stored at the start with the unwrapped path. getSrc then
            // returns, for example, "a.gif" rather than the JSON text, and the next render reads
            // scaleType from the "scaleType" property.
            setProperty("src", src);
        } else {
            // A null src only makes sure a view exists; scaleType and the stored "src" keep their
            // previous values.
            if (gifImageView == null) {
                gifImageView = new SimpleDraweeView(getContext());
            }
        }

        // Sizes: "100%" or "-1" means MATCH_PARENT, "-2" means WRAP_CONTENT, a missing one keeps
        // MATCH_PARENT (width) or WRAP_CONTENT (height), anything else is a dip value, e.g. "50"
        // becomes dip2px(50) pixels (one that does not read as a number gives 0).
        String width = getProperty("width");
        String height = getProperty("height");
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        if (TextUtils.equals(width, "100%") || TextUtils.equals(width, "-1")) {
            w = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (TextUtils.equals(width, "-2")) {
            w = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (!Tools.isStrEmpty(width)) {
            w = Tools.dip2px(context, width);
        }
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (TextUtils.equals(height, "100%") || TextUtils.equals(height, "-1")) {
            h = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (TextUtils.equals(height, "-2")) {
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (!Tools.isStrEmpty(height)) {
            h = Tools.dip2px(context, height);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        gifImageView.setLayoutParams(lp);
        // Uses the same mapping as render: "fitCenter" becomes Fresco CENTER, anything else
        // FIT_XY.
        GenericDraweeHierarchy hierarchy = gifImageView.getHierarchy();
        if ("fitCenter".equals(scaleType)) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        gifImageView.setHierarchy(hierarchy);

    }

    public String getSrc() {
        return getProperty("src");
    }

    @Override
    public void setValue(String value) {
        setSrc(value);
        super.setValue(value);
    }

    @Override
    public String getValue() {
        // Returns the stored "src", which after setSrc is the unwrapped path rather than any JSON
        // the caller passed in.
        return getSrc();
    }

    public void setPreLoadImg(String path) {
        // Acts only when this view is the native widget. A non-empty path is read as a bitmap
        // through the local image cache; a null or empty path uses the drawable resource named
        // "preload".
        if (getNativeWidget() == gifImageView) {
            GenericDraweeHierarchy hierarchy = gifImageView.getHierarchy();
            if (path != null && !"".equals(path)) {
                Bitmap bm =
                        ImageUtil.getIImageCache().getBitmapFromLocal(path, context, true);
                hierarchy.setPlaceholderImage(new BitmapDrawable(getContext().getResources(), bm));
            } else {
                hierarchy.setPlaceholderImage(ResourceUtil.getDrawableId(context, "preload"));
            }
            gifImageView.setHierarchy(hierarchy);
        }
    }

    public void setLoadErrorImg(String path) {
        // Follows the same rules as setPreLoadImg, but sets the Fresco failure image, which also
        // falls back to the "preload" drawable.
        if (getNativeWidget() == gifImageView) {
            GenericDraweeHierarchy hierarchy = gifImageView.getHierarchy();
            if (path != null && !"".equals(path)) {
                Bitmap bm =
                        ImageUtil.getIImageCache().getBitmapFromLocal(path, context, true);
                hierarchy.setFailureImage(new BitmapDrawable(getContext().getResources(), bm));
            } else {
                hierarchy.setFailureImage(ResourceUtil.getDrawableId(context, "preload"));
            }
            gifImageView.setHierarchy(hierarchy);
        }

    }

    private class ActivityBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("eventType");
            if (eventType.equals("onDestroy")) {
            } else if (eventType.equals("onPause")) {
            } else if (eventType.equals("onResume")) {
            }
        }
    }
}
