/*
 * A camera preview surface that drives the shared CameraManager singleton. Surface callbacks open
 * the driver and start the preview, and close stops the preview and releases the driver. Pinch
 * gestures and zoomIn/zoomOut keep a zoom value clamped to 0..5000 and send it as a 0..1 fraction.
 * A capture runs in a fixed order: takePicture stores path and starts auto-focus, onAutoFocus
 * shoots, and onPictureTaken writes the JPEG bytes to disk. It then fires the event modelId +
 * "takePicture" with the path and restarts the preview.
 */
package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.AutoFocusCallback {
	SurfaceHolder holder;
	private int mode;
	private float startDis;
	/**
	 * Value of mode while two fingers are down; 0 means no pinch is active.
	 */
	private static final int ZOOM = 1;
	/**
	 * Accumulated zoom, always clamped to 0..5000 before it is sent to CameraManager.
	 */
	private float zoomProcess = 0;
	String path;
	String modelId;

	public CameraView(Context context,String modelId) {
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.modelId=modelId;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		CameraManager.get().startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().stopPreview();
			CameraManager.get().openDriver(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	public void close() {
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			Log.e("camera", "pointerup");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.e("camera", zoomProcess + "");
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			Log.e("camera", "up");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			startDis = distance(event);
			Log.e("camera", "pointerdown");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				float endDis = distance(event);// 结束距离
				// Very small finger distances are ignored; e.g. startDis 100 and endDis 130 add 30
				// to zoomProcess.
				if (endDis > 8f && startDis > 10f) {
					float scale = endDis - startDis;// 得到两次触摸距离的差值
					Log.e("camera", scale + "");
					if (zoomProcess + scale < 0) {
						zoomProcess = 0;
					} else if (zoomProcess + scale > 5000) {
						zoomProcess = 5000;
					} else {
						zoomProcess += scale;
					}

				}
				// startDis is reset on each move, so every move adds only the change since the
				// previous move, not the total since the pinch began.
				startDis = endDis;

			}
			Log.e("camera", "move");
			break;
		default:
			break;
		}

		// Runs for every touch event, not only moves; e.g. zoomProcess 2500 is sent as 0.5.
		CameraManager.get().setParameterZoom(zoomProcess / 5000f);

		return true;
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		return (float) Math.sqrt(x * x + y * y);
	}

	public void zoomIn(String s) {
		// Each unit is 500 steps, so "2" from 0 gives 1000, sent as 0.2; a non-numeric string
		// throws NumberFormatException.
		zoomProcess += Integer.parseInt(s)*500;
		if (zoomProcess > 5000) {
			zoomProcess = 5000;
		}
		CameraManager.get().setParameterZoom(zoomProcess / 5000);

	}

	public void zoomOut(String s) {
		zoomProcess -= Integer.parseInt(s)*500;
		if (zoomProcess < 0) {
			zoomProcess = 0;
		}
		CameraManager.get().setParameterZoom(zoomProcess / 5000);

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Shoots whether or not focusing succeeded; the third callback receives the JPEG bytes in
		// onPictureTaken.
		CameraManager.get().camera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
				// The bytes go to the path resolved by ResourceManager, while the event carries
				// the unresolved path; any failure is only logged.
				data2file(data, ResourceManager.getResourcePathFormRes(path));
				EventManager.callBack((Activity)getContext(), modelId+"takePicture", path, "");
		}catch (Exception e) {
			Log.e("ee","eeeeeeee",e);
		}
		// The Camera API stops the preview after a capture, so it is restarted here even when
		// saving failed.
		camera.startPreview();
	}

	private void data2file(byte[] data, String filePath) throws Exception {
		FileOutputStream out = null;
		try {
			// Parent directories are created first; on failure the stream is closed if it was
			// opened, and the exception is rethrown to onPictureTaken.
			new File(filePath).getParentFile().mkdirs();
			out = new FileOutputStream(filePath);
			out.write(data);
			out.close();
		} catch (Exception e) {
			if (out != null)
				out.close();
			throw e;
		}

	}

	public void takePicture(String s) {
		// path must be set before focusing starts, because onPictureTaken reads it later.
		this.path=s;
		CameraManager.get().camera.autoFocus(this);

	}

}
