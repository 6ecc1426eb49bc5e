/*
 * Turns a view about one axis by interpolating between two angles, pivoting at a fixed point in
 * the view's coordinates. On each frame the reused Camera is rotated by the current angle and its
 * matrix is copied into the transformation. That matrix is then shifted so the rotation happens
 * around (x, y).
 */
package com.norvavel.ule.post.sdk.ui.component.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that rotates around the x, y or z axis in 3D space
 * 
 */
public class Rotate3DAnimation extends Animation {
	private  int mToDegeree;// 目标度数
	private  int mFromDegree;// 释放时的度数
	private  int mCurrentX; // 当前view的x坐标
	private  int mCurrentY;// 当前view的y坐标
	private Camera mcamera = new Camera();
	public  RotateOrientation mCurrentRotate;
	private boolean isFillAfter = false;
	
	public Rotate3DAnimation(int fromDegree, int toDegeree, int x, int y) {
		this.mToDegeree = toDegeree;
		this.mFromDegree = fromDegree;
		this.mCurrentX = x;
		this.mCurrentY = y;
		
		// Without an explicit orientation, rotation is around the x axis.
		mCurrentRotate = RotateOrientation.RotateX;
	}
	
	public Rotate3DAnimation(int fromDegree, int toDegeree, int x, int y, RotateOrientation rotate) {
		this.mToDegeree = toDegeree;
		this.mFromDegree = fromDegree;
		this.mCurrentX = x;
		this.mCurrentY = y;
		this.mCurrentRotate = rotate;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		// A linear blend driven by the interpolator: 0 to 90 degrees at interpolatedTime 0.5 gives
		// 45.
		float degrees = mFromDegree
				+ ((mToDegeree - mFromDegree) * interpolatedTime);
		// save and restore keep each frame's rotation from adding onto the previous frame's,
		// because the Camera is reused.
		mcamera.save();
		
		switch(mCurrentRotate){
		case RotateX:
			mcamera.rotateX(degrees);
			break;
		case RotateY:
			mcamera.rotateY(degrees);
			break;
		case RotaetZ:
			mcamera.rotateZ(degrees);
			break;
		}
		
		mcamera.getMatrix(matrix);
		mcamera.restore();
		// Moving the pivot to the origin before the rotation and back afterwards makes (mCurrentX,
		// mCurrentY) the centre of rotation.
		matrix.preTranslate(-mCurrentX, -mCurrentY);
		matrix.postTranslate(mCurrentX, mCurrentY);
		Log.d(this.toString(), ""+degrees);
	}

	public enum RotateOrientation{
		RotateX,//绕x轴
		RotateY,//绕y 轴
		RotaetZ //绕z轴
	}

}
