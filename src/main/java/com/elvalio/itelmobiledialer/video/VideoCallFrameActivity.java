package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.IOException;

/**
 * The video call screen, opened by the dialer engine with the extra number: the local camera's
 * preview, encoded for the engine while the preview surface lives; the camera switch; the DTMF
 * pad; and the status text the engine gives.
 */
public class VideoCallFrameActivity extends Activity implements View.OnClickListener, MultiDirectionSlidingDrawer.OnDrawerOpenListener {
	static SurfaceView previewSurfaceView;
	static int cameraId;
	CameraManager cameraManager;
	VideoEncoder encoder;
	int previewWidth = 320;
	int previewHeight = 240;
	ImageView dtmfPadIcon;
	View dtmfPadButton;
	private DtmfTonePlayer dtmfPlayer;

	static void updateStatusText(VideoCallFrameActivity activity, String text) {
		((TextView) activity.findViewById(R.id.video_status)).setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_callframe);
		((TextView) findViewById(R.id.video_number)).setText(getIntent().getStringExtra("number"));
		previewSurfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
		previewSurfaceView.getHolder().addCallback(new EncodingSurfaceCallback(this));
		findViewById(R.id.cameraSwitchButton).setOnClickListener(this);
		dtmfPadIcon = (ImageView) findViewById(R.id.dtmf_pad_icon);
		dtmfPadButton = findViewById(R.id.dtmf_pad_button);
		MultiDirectionSlidingDrawer pad = (MultiDirectionSlidingDrawer) findViewById(R.id.video_dtmf_drawer);
		pad.setOnDrawerOpenListener(this);
		pad.setOnDrawerCloseListener(new DtmfCloseListener(this));
		dtmfPlayer = new DtmfTonePlayer();
	}

	/** An encoder for the preview size, or null when the device has no video codec for it. */
	VideoEncoder createEncoder() {
		try {
			return new VideoEncoder(previewWidth, previewHeight);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Override
	public void onDrawerOpened() {
		dtmfPadIcon.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
		dtmfPadButton.setBackgroundResource(R.drawable.btn_rec_normal);
	}

	/** The camera switch moves the preview to the other camera; a key sends its DTMF digit. */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cameraSwitchButton) {
			cameraManager.stopCamera();
			cameraId = 1 - cameraId;
			if (!cameraManager.openCamera(cameraId) || !cameraManager.setPreviewSize(previewWidth, previewHeight)) {
				finish();
				return;
			}
			cameraManager.setEncoder(encoder);
			try {
				cameraManager.setPreviewDisplay(previewSurfaceView.getHolder());
			} catch (IOException e) {
				finish();
				return;
			}
			cameraManager.startPreview();
			return;
		}
		String digit = ((TextView) view).getText().toString();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("send_dtmf", digit);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		dtmfPlayer.playTone(digit.equals("*") ? 10 : digit.equals("#") ? 11 : Integer.parseInt(digit));
	}
}
