/*
 * Draws a 3 by 3 pad and turns touches into a string of digits. Every touch event maps its
 * position to a cell and appends that cell's digit once. ACTION_DOWN starts a new string, and
 * ACTION_UP fires the result. The string stays, with its points drawn blue, until the next touch
 * down or reset().
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** A gesture password pad ("emp-gesturepassword"): nine points, 1 to 9 row by row. A finger drawn
 *  over them makes the password (the points in order, each once); lifting the finger raises
 *  MODELIDonComplete(password). */
public class NativeGesturePassword extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeGesturePassword(BaseActivity context) {
        super(context);
        setType("emp-gesturepassword");
    }

    /**
     * An inner class, so its touch handler can call the widget's fire.
     */
    class Pad extends View {
        final StringBuilder password = new StringBuilder();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Pad(Context c) {
            super(c);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each cell is a third of the view, with a circle at its centre whose radius is a
            // sixth of the cell's shorter side. A 300 by 300 view gives centres at 50, 150 and
            // 250, and a radius of 50/3.
            float w = getWidth() / 3f, h = getHeight() / 3f, r = Math.min(w, h) / 6;
            for (int i = 0; i < 9; i++) {
                paint.setColor(password.indexOf(String.valueOf(i + 1)) >= 0 ? Color.BLUE : Color.GRAY);
                canvas.drawCircle(w * (i % 3) + w / 2, h * (i / 3) + h / 2, r, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) password.setLength(0);
            // Maps the position to a cell. x 250 and y 120 in a 300 by 300 view give col 2 and row
            // 1, so the point is 1*3+2+1 = 6.
            int col = (int) (e.getX() * 3 / getWidth()), row = (int) (e.getY() * 3 / getHeight());
            if (col >= 0 && col < 3 && row >= 0 && row < 3) {
                String point = String.valueOf(row * 3 + col + 1);
                // The digits 1 to 9 are single characters, so indexOf finds exactly the points
                // already used.
                if (password.indexOf(point) < 0) password.append(point);
            }
            // An up with no point recorded fires nothing.
            if (e.getAction() == MotionEvent.ACTION_UP && password.length() > 0) fire("onComplete", password.toString());
            invalidate();
            return true;
        }
    }

    @Override
    public void creatUi() {
        setNativeWidget(new Pad(context));
    }

    /** clears the drawn points */
    public void reset() {
        ((Pad) getNativeWidget()).password.setLength(0);
        // Only redraws; no event is fired for the cleared password.
        getNativeWidget().invalidate();
    }
}
