/*
 * Draws the 27 index letters in equal bands down a view and, as a finger moves over them, reports
 * each newly touched letter through fire. The view is an inner class so it can reach the model's
 * fire, and creatUi installs it as the model's native widget.
 */
package com.peldelia.emp.client.core.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/** The letter bar beside an index list ("emp-sidebar"): A to Z and "#" from top to bottom. Touching
 *  a letter raises MODELIDonTouchLetter(letter) (a NativeListView with enableSideBar gives the row
 *  of each first letter). */
public class NativeSideBar extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;
    /**
     * This order is both the drawing order and the index that a touch maps to.
     */
    static final String[] LETTERS = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z #".split(" ");

    public NativeSideBar(BaseActivity context) {
        super(context);
        setType("emp-sidebar");
    }

    class Bar extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Index of the letter last reported, or -1 when no finger is down; it keeps a drag inside
         * one band from raising the same letter again.
         */
        int touched = -1;

        Bar(Context c) {
            super(c);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Tools.dip2px(c, 11));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = getHeight() / (float) LETTERS.length;
            // Each letter's baseline sits a quarter band above the bottom of its band: a height of
            // 540 gives bands of 20, with A at y 15 and # at y 535.
            for (int i = 0; i < LETTERS.length; i++) canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h / 4, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // The band comes from the touch height: y 100 on a 540-high bar gives 100/540*27 = 5,
            // which is "F". A y just above the top truncates to 0 and counts as A.
            int i = (int) (e.getY() / getHeight() * LETTERS.length);
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // Ending the touch clears the mark, so the same letter fires again on the next
                // touch.
                touched = -1;
            } else if (i >= 0 && i < LETTERS.length && i != touched) {
                touched = i;
                fire("onTouchLetter", LETTERS[i]);
            }
            // Always consuming the event keeps the MOVE events of the drag coming to this view.
            return true;
        }
    }

    @Override
    public void creatUi() {
        setNativeWidget(new Bar(context));
    }
}
