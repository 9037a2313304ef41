/*
 * Restores the DTMF pad toggle on the video call screen to its closed look when the dialpad
 * reports it closed, by swapping the icon image and button background on the activity's views.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DialpadListener;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class DtmfCloseListener implements DialpadListener {
	final VideoCallFrameActivity activity;

	DtmfCloseListener(VideoCallFrameActivity frameactivity) {
		super();
		activity = frameactivity;
	}

	@Override
	public final void onDialpadClosed() {
		activity.dtmfPadIcon.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.dtmfPadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}

}
