/*
 * Paints a bookshelf bitmap in tiles across the whole grid behind its items. dispatchDraw draws
 * the tiles first, starting at the first child's top so the shelf rows scroll with the items, and
 * then lets GridView draw the children over them.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class GoodsGridView extends GridView {

	// 书架背景
	private Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(),
			com.veltelio.android.subscription.R.drawable.bookshelf_layer_center);

	public GoodsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// With no children the tiling starts at 0. Once the list has scrolled, the first child's
		// top is negative (for example -40), so tiles start above the view and still cover its top
		// edge.
		int top = 0;
		if (getChildCount() > 0) {
			// 获取第1个view距离父view的top值
			top = getChildAt(0).getTop();
		}

		int bitWidth = centerBitmap.getWidth();
		int bitHeight = centerBitmap.getHeight();
		
		int gridWidth = getWidth();
		int gridHeight = getHeight();

		// 算上偏移量后重新开始绘制点的位置,保证height能完整显示不会留出空白空间
		while (top < gridHeight) {
			int left = 0;
			while (left < gridWidth) {
				canvas.drawBitmap(centerBitmap, left, top, null);
				left += bitWidth;
			}
			top += bitHeight;
		}

		// This runs after the tiles are drawn so the items appear on top of the background instead
		// of being covered by it.
		super.dispatchDraw(canvas);
	}
}
