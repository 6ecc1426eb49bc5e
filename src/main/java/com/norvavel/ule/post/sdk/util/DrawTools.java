/*
 * Builds small white edge bitmaps on transparent ARGB_8888 canvases with anti-aliasing. Sizes go
 * through UtilTools.dip2Px, so the pattern scales with screen density.
 */
package com.norvavel.ule.post.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** Edges drawn in code: the scalloped bottom of an order card and the toothed sides of a coupon. */
public class DrawTools {
	public enum SawTooch {
		WhiteLeft, WhiteRight
	}

	/** A white strip of half circles, width pixels wide. */
	public static Bitmap getBumpPic(Context context, int width) {
		// Each circle has radius r and its centre on the top edge, so only its lower half falls
		// inside the r-high bitmap.
		int r = UtilTools.dip2Px(context, 4);
		// Clamped to at least 1 pixel because createBitmap rejects a zero or negative size.
		Bitmap bmp = Bitmap.createBitmap(Math.max(width, 1), r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Centres fall at r, 3r, 5r and so on: with r 8 and width 100 they run from 8 to 104, and
		// the last circle is cut off at the right edge.
		for (int x = r; x < width + r; x += 2 * r) {
			canvas.drawCircle(x, 0, r, paint);
		}
		return bmp;
	}

	/** A column of white teeth, height pixels high, pointing away from the coupon's side. */
	public static Bitmap getSawToochPic(Context context, SawTooch side, int height) {
		int w = UtilTools.dip2Px(context, 5);
		Bitmap bmp = Bitmap.createBitmap(w, Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		Path path = new Path();
		// WhiteLeft puts each tooth's base on the left edge and its tip at x w; WhiteRight mirrors
		// this.
		int edge = side == SawTooch.WhiteLeft ? 0 : w;
		int tip = w - edge;
		// Each tooth spans 2w of height, so w 10 and height 30 give teeth starting at 0 and 20,
		// the second clipped at the bottom.
		for (int y = 0; y < height; y += 2 * w) {
			path.moveTo(edge, y);
			path.lineTo(tip, y + w);
			path.lineTo(edge, y + 2 * w);
			path.close();
		}
		// All teeth form one path, drawn in a single call.
		canvas.drawPath(path, paint);
		return bmp;
	}
}
