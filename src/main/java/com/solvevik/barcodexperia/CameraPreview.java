/*
 * Lets a camera draw its live preview into this view's surface. The constructor registers the view
 * as a callback on its own holder. The camera is touched only in surfaceCreated, because
 * setPreviewDisplay needs an existing surface. That method binds the holder, installs the frame
 * callback, starts the preview and, only when an autofocus callback was given, asks for focus
 * once. Size changes and destruction of the surface do nothing here.
 */
package com.solvevik.barcodexperia;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview in the small app window. Once the surface is there it starts the
 * preview with the given callbacks; SmallMain opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final Camera mCamera;
	private final Camera.PreviewCallback previewCb;
	private final Camera.AutoFocusCallback autoFocusCb;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		this.previewCb = previewCb;
		this.autoFocusCb = autoFocusCb;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			if (autoFocusCb != null) {
				mCamera.autoFocus(autoFocusCb);
			}
		} catch (IOException e) {
			// An IOException from setPreviewDisplay skips the rest of the block, so neither the
			// frame callback nor the preview is started.
			System.out.println(e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
