/*
 * Ties the local preview surface's lifecycle to the camera and video encoder held in fields of the
 * owning call activity. When the surface appears, it opens and sizes the camera if needed, asks
 * the activity for a new encoder, attaches it and starts the preview on this surface. Any failure
 * there finishes the activity. When the surface goes away, the camera stops first, then the
 * encoder is stopped and released.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	EncodingSurfaceCallback(VideoCallFrameActivity frameactivity) {
		super();
		activity = frameactivity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.d("VideoCallFrameActivity",
				"encodingCallback surfaceChanged");
		// Runs on every size or format change.
		VideoCallFrameActivity.previewSurfaceView.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.i("encodingCallback", "surfaceCreated");

		// Open and configure the camera unless it is already open
		if (activity.cameraManager == null || !CameraManager.isCameraOpen()) {
			activity.cameraManager = new CameraManager(
					activity.getApplicationContext());
			// Camera id 1 is used when present; otherwise id 0 is used and the switch button is
			// hidden.
			if (CameraManager.hasCamera(0x1))
				VideoCallFrameActivity.cameraId = 0x1;
			else {
				VideoCallFrameActivity.cameraId = 0;
				ImageView switchButton = (ImageView) activity
						.findViewById(R.id.cameraSwitchButton);
				switchButton.setVisibility(View.GONE);
			}
			// Each failure finishes the activity and returns before any encoder is created.
			if (!activity.cameraManager
					.openCamera(VideoCallFrameActivity.cameraId)) {
				Log.e("Camera", "Failed to open camera");
				activity.finish();
				return;
			}
			if (!activity.cameraManager.setPreviewSize(activity.previewWidth,
					activity.previewHeight)) {
				Log.e("Camera", "Failed to access camera");
				activity.finish();
				return;
			}
		}
		// Reached even when the camera was already open, so each new surface gets a new encoder.
		activity.encoder = activity
				.createEncoder();
		if (activity.encoder == null) {
			Log.e("VideoCallFrameActivity",
					"Encoder is null! Exiting...");
			Toast.makeText(activity.getApplicationContext(),
							"Video not available! Encoder is null.",
							Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			Log.d("VideoCallFrameActivity",
					"encodingCallback surfaceCreated");
			// The encoder is attached before the display is set and the preview starts.
			try {
				activity.cameraManager
						.setEncoder(activity.encoder);
				activity.cameraManager.setPreviewDisplay(holder);
				activity.cameraManager.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity",
				"encodingCallback surfaceDestroyed");
		try {
			// The fields are not cleared here.
			if (activity.cameraManager != null)
				activity.cameraManager.stopCamera();
			if (activity.encoder != null) {
				activity.encoder.stop();
				activity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the status text only when stopping throws.
			VideoCallFrameActivity.updateStatusText(activity, "");
		}
	}

}
