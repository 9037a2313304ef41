/*
 * The opened camera is held in a static field, so every instance and the static checks share one
 * camera. Call openCamera first; setPreviewSize, setEncoder, setPreviewDisplay and startPreview
 * then use that camera. stopCamera detaches the callback, stops the preview, releases the camera
 * and clears the field, so the next open starts fresh.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoEncoder;

import java.io.IOException;

/**
 * The camera of a video call: opens one, sets its preview size and display, and hands each
 * preview frame to the encoder.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
	private static Camera camera;

	public CameraManager(Context context) {
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	public static boolean hasCamera(int cameraId) {
		// Ids run from 0 to the count minus 1: with 2 cameras, id 1 passes and id 2 fails.
		return cameraId < Camera.getNumberOfCameras();
	}

	public boolean openCamera(int cameraId) {
		if (!hasCamera(cameraId))
			return false;
		try {
			camera = Camera.open(cameraId);
			return camera != null;
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is in use or unavailable, and that becomes false.
			return false;
		}
	}

	/** Only a size the camera offers is taken. */
	public boolean setPreviewSize(int width, int height) {
		Camera.Parameters parameters = camera.getParameters();
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width == width && size.height == height) {
				parameters.setPreviewSize(width, height);
				camera.setParameters(parameters);
				return true;
			}
		}
		return false;
	}

	public void setEncoder(final VideoEncoder encoder) {
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] frame, Camera source) {
				encoder.encode(frame);
			}
		});
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame reaches the encoder from a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
