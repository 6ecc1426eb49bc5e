/*
 * Turns finger strokes into one Path on a custom View and exports it as PNG bytes. creatUi wires
 * the end of each stroke to the onSign event, and render applies the line properties. save,
 * isSigned and clear all act on the same DrawView. The first finished stroke sets the signed flag,
 * and only clear() drops it.
 */
package com.peldelia.emp.client.core.handwritten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;

/** A pad to sign on with a finger ("emp-signature"), in "lineColor" and "lineWidth". The end of each
 *  stroke raises MODELIDonSign; save(path) writes the picture as a PNG to the app's res path and
 *  answers the path (with no path it answers the PNG in base64); clear() wipes it. */
public class NativeSignature extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeSignature(BaseActivity context) {
        super(context);
        setType("emp-signature");
    }

    /** the view drawn on: its strokes over an optional background picture */
    public static class DrawView extends View {
        /**
         * All strokes collect in this single path; each touch down starts a new subpath within it.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Bitmap background;
        boolean signed;
        Runnable onStroke;

        public DrawView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background is scaled to fill the whole view, whatever its own aspect ratio.
            if (background != null) canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Every action other than DOWN, including MOVE, UP and CANCEL, extends the line to the
            // touch point.
            if (e.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(e.getX(), e.getY());
            else path.lineTo(e.getX(), e.getY());
            if (e.getAction() == MotionEvent.ACTION_UP) {
                signed = true;
                // Each finished stroke runs onStroke, so a signature of three strokes fires onSign
                // three times.
                if (onStroke != null) onStroke.run();
            }
            invalidate();
            return true;
        }

        public byte[] png() {
            // The size is at least 1 by 1, because createBitmap throws for a zero size when the
            // view has not been laid out.
            int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Without a background, the PNG gets a white fill instead of transparency. draw(c)
            // then runs the normal View drawing, onDraw included, into the bitmap.
            if (background == null) c.drawColor(Color.WHITE);
            draw(c);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }
    }

    @Override
    public void creatUi() {
        DrawView v = new DrawView(context);
        v.onStroke = () -> fire("onSign");
        setNativeWidget(v);
    }

    @Override
    public void render() {
        super.render();
        DrawView v = (DrawView) getNativeWidget();
        if (!Tools.isStrEmpty(getFinalProperty("lineColor"))) v.paint.setColor(Tools.parseColor(getFinalProperty("lineColor")));
        // lineWidth is given in dp and converted to pixels. Without it the stroke stays 4 px, and
        // without lineColor it stays black.
        if (!Tools.isStrEmpty(getFinalProperty("lineWidth"))) v.paint.setStrokeWidth(Tools.dip2px(context, getFinalProperty("lineWidth")));
    }

    /** "true" once something is drawn */
    public String isSigned() {
        return String.valueOf(((DrawView) getNativeWidget()).signed);
    }

    public String save(String path) {
        byte[] png = ((DrawView) getNativeWidget()).png();
        // An empty path answers the PNG as single-line base64.
        if (Tools.isStrEmpty(path)) return Base64.encodeToString(png, Base64.NO_WRAP);
        // The file is written at the path resolved against the app's resource location, but the
        // caller's path is answered as given, or "" when writing fails.
        return FileUtil.write(ResourceManager.getResourcePathFormRes(path), png) ? path : "";
    }

    public void clear() {
        ((DrawView) getNativeWidget()).clear();
    }
}
