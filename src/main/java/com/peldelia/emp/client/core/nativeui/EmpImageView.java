/*
 * An animated-GIF image view whose look is driven by properties of a BaseWidgetModel. On the first
 * layout it builds a base image matrix and records its values in primalMatrix. onTouch, once it is
 * installed as a touch listener, drags and pinch-zooms through matrix, snaps back when scaled
 * below the base, and turns short touches into clicks or long clicks. When cornerRadius is
 * non-zero, draw renders offscreen and erases the chosen corners. onDraw paints a bordered,
 * rounded background when both borderColor and borderWidth are set.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import pl.droidsonroids.gif.GifImageView;

public class EmpImageView extends GifImageView implements View.OnTouchListener {
	// 模式 ： 无 拖动 缩放
	private static final int DRAG = 1;
	/**
	 * Value of mode during a two-finger pinch; DRAG marks one finger and 0 marks no gesture.
	 */
	private static final int ZOOM = 2;
	/**
	 * Where the first finger went down; both the drag offset and the tap test are measured from
	 * it.
	 */
	private PointF startPoint = new PointF();
	private float startDis;
	// 记录缩放时两指中间点
	private PointF midPoint;
	private BaseWidgetModel model;
	private Context context;
	private float width, height;
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of the image matrix taken when a gesture starts; each move rebuilds matrix from it,
	 * so changes do not compound.
	 */
	private Matrix currentMatrix = new Matrix();
	private int mode = 0;// 记录模式状态
	/**
	 * Time of ACTION_DOWN, used to split a tap into a click (under 500 ms) or a long click.
	 */
	private long downTime;
	/**
	 * matrixValue holds the matrix after the latest touch event, and primalMatrix holds the base
	 * matrix; index 0 is the x scale compared between them.
	 */
	private float[] matrixValue, primalMatrix;
	/**
	 * True only while the current x scale is above the base scale, so dragging is allowed only
	 * when zoomed in.
	 */
	private boolean canMove = false;
	private boolean isScalable = false;

	/** 圆角大小 */
	private int roundWidth = 0;
	/**
	 * Set from cornerRadius and then scaled to pixels in init.
	 */
	private int roundHeight = 0;
	/** 圆角擦除画笔 */
	private Paint paint;
	/** 位图绘制画笔 */
	private Paint paint2;

	public EmpImageView(Context context, BaseWidgetModel model) {
		super(context);
		this.context = context;
		this.model = model;
		matrixValue = new float[9];
		primalMatrix = new float[9];
		// The listener stays registered and runs on every layout pass; isSet limits the
		// base-matrix setup to the first pass.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean isSet = false;

			@Override
			public void onGlobalLayout() {
				if (!isSet) {
					setWidthAndHeight();
					isSet = true;
				}
			}
		});
		int radius = 0;
		// cornerRadius must be an integer string, or parseInt throws NumberFormatException and
		// construction fails.
		if (!Tools.isStrEmpty(model.getFinalProperty("cornerRadius"))) {
			radius = Integer.parseInt(model.getFinalProperty("cornerRadius"));
		}
		if(radius!=0){
			roundWidth = radius;
			roundHeight = radius;
			// The corner paints are created only when the radius is non-zero, which is the same
			// condition under which draw uses them.
			init(context, null);
		}
	}

	/***
	 * 构造初始化控件
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth,
					(int) roundWidth);
			roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight,
					(int) roundHeight);
		} else {
			// Converts the radius to pixels by the screen density; e.g. 8 at density 2.0 gives 16
			// px.
			float density = context.getResources().getDisplayMetrics().density;
			roundWidth = (int) (roundWidth * density);
			roundHeight = (int) (roundHeight * density);
		}
			paint = new Paint();
			paint.setColor(0xffffffff);
			paint.setAntiAlias(true);
			// DST_OUT clears the destination wherever this paint draws, so a filled corner path
			// becomes transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			
			paint2 = new Paint();
			paint2.setXfermode(null);
	}

	public void setWidthAndHeight() {
		width = this.getWidth();
		height = this.getHeight();
		matrix.reset();

		if (getDrawable() == null) {
			return;
		}

		float drawableWidth = getDrawable().getIntrinsicWidth();
		float drawableHeight = getDrawable().getIntrinsicHeight();

		Log.i("EMPIMAGEVIEW", "DrawableWidthAndHeight: " + drawableWidth + "*****" + drawableHeight);

		if (this.getScaleType().equals(ScaleType.FIT_CENTER)) {
			float scale;

			// The scale follows the drawable's aspect ratio only; e.g. a 400x300 view with an
			// 800x400 drawable gives scale 0.5, a scaled height of 200 and a y offset of
			// (300-200)/2 = 50.
			if (drawableWidth > drawableHeight) {
				scale = width / drawableWidth;
			} else {
				scale = height / drawableHeight;
			}

			matrix.postScale(scale, scale);

			if (drawableWidth > drawableHeight) {
				matrix.postTranslate(0, (height - scale * drawableHeight) / 2);
			} else {
				matrix.postTranslate((width - scale * drawableWidth) / 2, 0);
			}
		} else  {
			Log.i("EMPIMAGEVIEW", "ImageViewWidthAndHeight: " + width + "*****" + height);
			// Any other scale type stretches each axis on its own to fill the view.
			matrix.postScale(width / drawableWidth, height / drawableHeight);
		}

		this.setImageMatrix(matrix);
		// This baseline is what onTouch snaps back to and compares against.
		this.getImageMatrix().getValues(primalMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		int radius=0;
		if (!Tools.isStrEmpty(model.getFinalProperty("cornerRadius"))) {
			radius=Integer.parseInt(model.getFinalProperty("cornerRadius"));
		}
		if(radius!=0){
		// Content is drawn into an offscreen bitmap so the DST_OUT erasing only affects this
		// view's pixels. If anything throws, for example creating a bitmap while the size is still
		// zero, the plain draw is used instead.
		try {
			// 建立相同大小的新画布
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// 建立对应bitmap的画布
			Canvas canvas2 = new Canvas(bitmap);
			// 先画内容
			super.draw(canvas2);
			String lt="";
			// Corners are chosen by digit: 1 top-left, 2 bottom-left, 3 top-right, 4 bottom-right;
			// e.g. "14" rounds two corners, and an empty value rounds all four.
			if(Tools.isStrEmpty(model.getFinalProperty("cornerRadiusType"))){
				lt="1234";
			}else{
				lt=model.getFinalProperty("cornerRadiusType");
			}
			// 左上角
			if (lt.indexOf("1") != -1) {
				drawLiftUp(canvas2);
			}
			// 左下角
			if (lt.indexOf("2") != -1) {
				drawLiftDown(canvas2);
			}

			// 右上角
			if (lt.indexOf("3") != -1) {
				drawRightUp(canvas2);
			}

			// 右下角
			if (lt.indexOf("4") != -1) {
				drawRightDown(canvas2);
			}
			// 将画布内容画到手机屏幕上
			
			canvas.drawBitmap(bitmap, 0, 0, paint2);
			// 释放资源
			bitmap.recycle();
		} catch (Exception e) {
			super.draw(canvas);
		}
		}else{
			super.draw(canvas);	
		}
	}

	/**
	 * 左上角
	 * 
	 * @param canvas
	 */
	private void drawLiftUp(Canvas canvas) {

		Path path = new Path();
		// The path fills the corner square outside the quarter arc of an oval twice the radius
		// wide, so only the pixels beyond the curve are erased.
		path.moveTo(0, roundHeight);
		path.lineTo(0, 0);
		path.lineTo(roundWidth, 0);
		path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), // 长方形
				-90, -90);

		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * 左下角
	 * 
	 * @param canvas
	 */
	private void drawLiftDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - roundHeight);
		path.lineTo(0, getHeight());
		path.lineTo(roundWidth, getHeight());
		// Sweeps 90 to 180 degrees, the bottom-left quarter of the oval.
		path.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, paint);

	}

	/**
	 * 右下角
	 * 
	 * @param canvas
	 */
	private void drawRightDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - roundWidth, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - roundHeight);
		// Sweeps 0 to 90 degrees, the bottom-right quarter.
		path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()),
				0, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/***
	 * 右上角
	 * 
	 * @param canvas
	 */
	private void drawRightUp(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), roundHeight);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - roundWidth, 0);
		// Starts at -90 degrees (the top) and sweeps to 0, the top-right quarter.
		path.arcTo(new RectF(getWidth() - roundWidth * 2, 0 + 0, getWidth(), 0 + roundHeight * 2), -90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/** 触碰两点间距离 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 计算两点的中点 */
	private static PointF mid(MotionEvent event) {
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	public void setScalable(boolean isScalable) {
		this.isScalable = isScalable;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String boderColor = model.getFinalProperty("borderColor");
		// A non-integer borderWidth or cornerRadius throws NumberFormatException while drawing.
		int boderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth")) ? 0 : Integer.parseInt(model.getFinalProperty("borderWidth"));
		int radius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius")) ? 0 : Integer.parseInt(model
				.getFinalProperty("cornerRadius"));
		if (!Tools.isStrEmpty(boderColor) && boderWidth!=0) {
			// The plain background is cleared, and the model's background colour is redrawn inside
			// the drawable so the fill and the stroke share the rounded corners.
			this.setBackgroundColor(Color.TRANSPARENT);
			GradientDrawable dra = new GradientDrawable();
			String bgCor = model.getBackgroundColor();
			if (Tools.isStrEmpty(bgCor)) {
				dra.setColor(Color.TRANSPARENT);
			}  else {
				dra.setColor(Color.parseColor(bgCor));
			}
			dra.setShape(GradientDrawable.RECTANGLE);
			dra.setGradientRadius((float) (Math.sqrt(2) * 60));
			// The bounds are inset by 1 px on each side.
			dra.setBounds(new Rect(1, 1, getWidth() - 1, getHeight() - 1));
			float dip_2px = Tools.dip2px(context, radius);
			canvas.save();
			dra.setGradientType(GradientDrawable.RECTANGLE);
			setCornerRadii(dra, dip_2px, dip_2px, dip_2px, dip_2px);
			dra.setStroke(Tools.dip2px(context, boderWidth), Color.parseColor(boderColor));
			dra.draw(canvas);// 用于绘制背景
			canvas.restore();
		}
	}

	static void setCornerRadii(GradientDrawable drawable, float r0, float r1, float r2, float r3) {
		// GradientDrawable takes x/y pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so each radius is used for both axes of its corner.
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 根据触碰模式，作出不同的变换操作
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 触碰事件
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// Snapshot of the matrix that the drag offsets are applied to.
			currentMatrix.set(getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			downTime = System.currentTimeMillis();
			break;
		// 普通模式下鼠标弹起
		case MotionEvent.ACTION_UP:
			mode = 0;
			// If the last x scale is below the base, the base matrix is restored and dragging is
			// disabled.
			if (matrixValue[0] < primalMatrix[0]) {
				canMove = false;
				matrix.setValues(primalMatrix);
			}
			// A touch that moved under 5 px on both axes is a tap; one held 500 ms or longer
			// becomes a long click.
			if (Math.abs(event.getX() - startPoint.x) < 5 && Math.abs(event.getY() - startPoint.y) < 5) {
				if (System.currentTimeMillis() - downTime >= 500) {
					this.performLongClick();
				} else {
					performClick();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(isScalable){
				startDis = distance(event); // 获取两点间距离
				// Zoom starts only when the fingers are over 10 px apart, which keeps the later
				// division by startDis away from tiny values. Switching to MATRIX makes the view
				// use the custom matrix.
				if (startDis > 10f) {
					mode = ZOOM;
					midPoint = mid(event);
					currentMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && canMove) {
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(currentMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float endDis = distance(event);// 结束距离
				if (endDis > 8f) {
					// Ratio against the starting distance; e.g. 100 to 150 scales the snapshot by
					// 1.5 about the midpoint.
					float scale = endDis / startDis;// 得到缩放倍数
					matrix.set(currentMatrix);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}

			}
			break;
		}
		// Applied after every event, and canMove is then recomputed from the new x scale.
		setImageMatrix(matrix);
		matrix.getValues(matrixValue);
		if (matrixValue[0] > primalMatrix[0]) {
			canMove = true;
		} else {
			canMove = false;
		}

		return true;
	}

}
