/*
 * Backs the "emp-image" widget with one of two views. An EmpImageView handles still images, base64
 * data and most network images; a GifImageView handles local GIF files, and network GIFs when no
 * still view exists yet. render calls setSrc first, which creates whichever view the source needs
 * and loads it, then runs the base render. It then reads "cacheable", "circleClip", "preLoadImg",
 * "loadErrorImg", "scalable" and "tintColor", and finally applies the scale type again. Steps
 * guarded by getNativeWidget() == imageView take effect only after creatUi has registered the
 * still view. The class also crops bitmaps to circles, saves the shown image to the gallery and
 * sets opacity.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NativeImage extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Set by setSrc; "fitCenter" gives FIT_CENTER, and every other value, null included, gives
     * FIT_XY.
     */
    String scaleType;
    /**
     * Created lazily by setSrc for base64 data, non-GIF sources and the fallback case. Tint,
     * scaling and base64 decoding act only on this view.
     */
    private EmpImageView imageView = null;// 不带gif图片
    /**
     * Created only for GIF sources; once it exists, creatUi registers it in preference to
     * imageView.
     */
    private GifImageView gifImageView = null;// 带gif图片
    private ActivityBroadcast receiver = null;
    /**
     * Defaults to true. render overwrites it only when a "cacheable" property exists, and any
     * value other than "true" (ignoring case) gives false.
     */
    private boolean isCache = true;

    public NativeImage(BaseActivity context) {
        super(context);
        setType("emp-image");
    }

    /**
     * The GIF view takes precedence whenever it exists. Otherwise imageView is used; setSrc makes
     * sure one of the two exists, even when loading the image fails.
     */
    @Override
    public void creatUi() {
        if (gifImageView != null) {
            setNativeWidget(gifImageView);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setNativeWidget(imageView);
        }
    }

    @Override
    public void render() {
        // Loading the source first guarantees a view exists before the base render and the
        // property setters below use getNativeWidget.
        setSrc(getProperty("src"));
        super.render();
        if (getProperty("cacheable") != null) {
            isCache = Boolean.parseBoolean(getProperty("cacheable"));
        }
        setCircleClip(getProperty("circleClip"));
        setPreLoadImg(getProperty("preLoadImg"));
        setLoadErrorImg(getProperty("loadErrorImg"));

        setScalable(getProperty("scalable"));

        setTintColor(getFinalProperty("tintColor"));
        // Runs after the tint so the scale type is applied last, and only when the still view is
        // the registered widget.
        if (getNativeWidget() == imageView && imageView != null) {
            if ("fitCenter".equals(scaleType)) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    public void setScalable(String scalable) {
        // Only the exact string "true" enables scaling, and then the view acts as its own touch
        // listener. Null or any other value passes false to the view.
        if (getNativeWidget() == imageView) {
            boolean scal = false;
            if ("true".equals(scalable)) {
                scal = true;
                imageView.setOnTouchListener(imageView);
            }
            imageView.setScalable(scal);
        }
    }

    @Override
    public void setValue(String value) {
        // The source is loaded before the base class receives the value, so getValue afterwards
        // returns the unwrapped path.
        setSrc(value);
        super.setValue(value);
    }

    @Override
    public String getValue() {
        return getSrc();
    }

    public void setCircleClip(String value) {
    }

    public void setPreLoadImg(String path) {
    }

    public void setLoadErrorImg(String path) {
    }

    public String getSrc() {
        return getProperty("src");
    }

    public void setBase64Image(String encodeString) {
        // Decodes with the default Base64 flags and draws the result on imageView, which setSrc
        // creates before calling this method.
        byte[] decode = Base64.decode(encodeString, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 设置图片资源
     */
    public void setSrc(String src) {
        // A null or empty src only makes sure a still view exists. isWidthValue becomes false for
        // a JSON-wrapped source, and that makes the still view call its own setWidthAndHeight
        // after loading.
        if (src != null && !"".equals(src)) {
            boolean isWidthValue = true;
            if (src.indexOf("{") >= 0) {
                JSONObject obj = JSONObject.parseObject(src);
                scaleType = obj.getString("scaleType");
                src = obj.getString("src");
                isWidthValue = false;
            } else {
                scaleType = getProperty("scaleType");
            }

            if (src.startsWith("base64://")) {
                if (imageView == null) {
                    imageView = new EmpImageView(getContext(), this);
                }
                setBase64Image(src.substring(9));
            } else if (!src.startsWith("http") && !src.startsWith("https")) {
                // 本地图片设置
                try {
                    if (src.endsWith(".gif")) {
                        String absPath = ResourceManager.getResourcePathFormRes(src);
                        GifDrawable d;
                        if (!(FileUtil.isFileExist(absPath))) {
                            String assetPath = ResourceManager.convertToAssetPath(absPath);
                            d = new GifDrawable(context.getAssets(), assetPath.replace("assets://", ""));
                        } else {
                            d = new GifDrawable(new File(absPath));
                        }
                        if (gifImageView == null) {
                            gifImageView = new GifImageView(getContext());
                        }
                        gifImageView.setImageDrawable(d);
                    } else {
                        if (imageView == null) {
                            imageView = new EmpImageView(getContext(), this);
                        }
                        // Non-GIF local images use the same cache loader as network images, which
                        // receives the circleClip, preLoadImg and loadErrorImg properties
                        // directly.
                        ImageUtil.getIImageCache().loadNetImage(imageView, src, getProperty("circleClip"),
                                getProperty("preLoadImg"), getProperty("loadErrorImg"));
                        if (!isWidthValue) {
                            imageView.setWidthAndHeight();
                        }
                    }
                } catch (Exception e) {
                    // Any load failure is logged and swallowed, and the code falls through to the
                    // fallback below, which still guarantees a view exists.
                    Log.e("NATIVE_IMAGE", "232_setSrc: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // 网络图片设置
                try {
                    // Only URLs ending exactly in ".gif" count as GIFs here. If a still view
                    // already exists, the GIF is played in it through Glide's asGif, so an already
                    // registered widget keeps showing the image.
                    if (src.endsWith(".gif")) {
                        if (imageView != null) {
                            Glide.with(context).asGif().load(src).into(imageView);
                        } else {
                            if (gifImageView == null) {
                                gifImageView = new GifImageView(getContext());
                            }
                            Glide.with(context).asGif().load(src).into(gifImageView);
                        }
                    } else {
                        if (imageView == null) {
                            imageView = new EmpImageView(getContext(), this);
                        }
                        ImageUtil.getIImageCache().loadNetImage(imageView, src, getProperty("circleClip"),
                                getProperty("preLoadImg"), getProperty("loadErrorImg"));
                        if (!isWidthValue) {
                            imageView.setWidthAndHeight();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For a JSON-wrapped source this repeats the size update once the still view is the
            // registered widget, so setWidthAndHeight can run twice in one call.
            if (!isWidthValue && getNativeWidget() == imageView) {
                imageView.setWidthAndHeight();
            }
            // Stores the unwrapped path. For example, {"src":"a.png","scaleType":"fitCenter"} is
            // stored as "a.png", so the next render passes the plain path and takes scaleType from
            // the "scaleType" property.
            setProperty("src", src);
        } else {
            if (imageView == null) {
                imageView = new EmpImageView(getContext(), this);
            }
        }

        // Covers the case where loading failed before either view was created, for example when a
        // local GIF could not be opened; a still view is then made so creatUi has something to
        // register.
        if (imageView == null && gifImageView == null) {
            imageView = new EmpImageView(getContext(), this);
        }
        // When both views exist, only the still view's scale type is set here.
        if (imageView != null) {
            if ("fitCenter".equals(scaleType)) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        } else {
            if ("fitCenter".equals(scaleType)) {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

    }

    private void setHttpGifResources(String url) {
        if (url.endsWith(".gif")) {
            String gifname = url.split("://")[1].toString();
            final String pathname = FileUtil.SDCardRoot + "/" + context.getApplication().getPackageName() + "/gifImageLoad/" + gifname;
            File file = new File(pathname);
            GifDrawable gifFromFile = null;
            if (file.exists()) {
                try {
                    gifFromFile = new GifDrawable(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gifImageView.setImageDrawable(gifFromFile);

            }
            DownFile request = new DownFile(context, url, pathname, new DownFileProcess() {

                @Override
                public void onSuccess(File file) {
                    final File gifFile = new File(pathname);
                    GifDrawable gifFromFile = null;
                    try {
                        gifFromFile = new GifDrawable(gifFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    gifImageView.setImageDrawable(gifFromFile);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    Log4j.debug("下载失败");
                }

                @Override
                public void loading(int len, int alllen) {
                    Log4j.debug("正在下载：" + len + " " + alllen);
                }

            });
            request.start();

        } else {
            // Width and height follow the same "100%", "-1" and "-2" rules as setSrc in the GIF
            // widget, but any other value goes through Float.parseFloat and dip2px, so both
            // properties must hold numbers.
            String width = getProperty("width");
            String height = getProperty("height");
            int w = LinearLayout.LayoutParams.MATCH_PARENT;
            if (TextUtils.equals(width, "100%") || TextUtils.equals(width, "-1")) {
                w = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (TextUtils.equals(width, "-2")) {
                w = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                w = Tools.dip2px(context, Float.parseFloat(width));
            }
            int h = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (TextUtils.equals(height, "100%") || TextUtils.equals(height, "-1")) {
                h = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (TextUtils.equals(height, "-2")) {
                h = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                h = Tools.dip2px(context, Float.parseFloat(height));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            gifImageView.setLayoutParams(lp);
            if ("fitCenter".equals(scaleType)) {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            Glide.with(context).load(
                    url).into(gifImageView);
        }
    }

    @Override
    public void setOpacity(String opacity) {
        // A null opacity is ignored. Otherwise the 0 to 1 value is scaled to 0 to 255 and
        // truncated; for example, "0.5" gives 127. It is applied only when the native widget is an
        // ImageView.
        if (opacity == null) {
            return;
        }
        int a = (int) (Float.parseFloat(opacity) * 255);
        View v = getNativeWidget();
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            imageView.setAlpha(a);
        }
    }

    /**
     * Bitmap -> 圆形Bitmap
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops a square whose side is the shorter dimension, masks it with a round rect whose
        // radius is half that side, then draws the bitmap with SRC_IN so only pixels inside the
        // circle remain. For a 200 by 100 bitmap, clip is 50, the source rect is (50, 0, 150, 100)
        // and the output is 100 by 100 with radius 50. A tall bitmap keeps its top square, since
        // top stays 0.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * ImageView保存到相册
     */
    public String saveIntoAlbum() {
        // Requires the native widget to be an ImageView. The bitmap comes from the drawing cache,
        // or from the drawable when that is a BitmapDrawable. The result is reported as the string
        // "true" or "false", depending on whether MediaStore returned a non-blank URI.
        ImageView imgView = (ImageView) getNativeWidget();

        ContentResolver cr = getContext().getContentResolver();
        Bitmap bm = imgView.getDrawingCache();
        if (bm == null) {
            Drawable drawable = imgView.getDrawable();
            if (drawable != null && BitmapDrawable.class.isAssignableFrom(drawable.getClass())) {
                bm = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        String imgUrl = MediaStore.Images.Media.insertImage(cr, bm, "", "");
        if (imgUrl != null && !imgUrl.trim().equals("")) {
            return "true";
        } else {
            return "false";
        }


    }

    /**
     * 添加TintColor颜色
     */
    public void setTintColor(String color) {
        // Only the still view is tinted, using its image drawable or, if that is missing, its
        // background. A new drawable from the constant state is wrapped and mutated, so other
        // holders of the same drawable are not tinted. The tinted result is always set as the
        // image drawable, even when it came from the background.
        if (!(Tools.isStrEmpty(color))) {
            EmpImageView imageView = this.imageView;

            Drawable drawable = null;
            if (imageView != null) {
                drawable = imageView.getDrawable();
                if (drawable == null) {
                    drawable = imageView.getBackground();
                }
            }

            if (drawable != null && imageView != null) {
                Drawable.ConstantState state = drawable.getConstantState();

                drawable = DrawableCompat.wrap((state != null ? state.newDrawable() : drawable)).mutate();

                DrawableCompat.setTint(drawable, Tools.parseColor(color));
                this.imageView.setImageDrawable(drawable);
            }
        }
    }

    private class ActivityBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("eventType");
            if (eventType.equals("onDestroy")) {
                try {
                    // Unregisters through the outer activity, and a failure is printed rather than
                    // thrown. The "onPause" and "onResume" events do nothing.
                    NativeImage.this.context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (eventType.equals("onPause")) {
            } else if (eventType.equals("onResume")) {
            }
        }
    }

}
