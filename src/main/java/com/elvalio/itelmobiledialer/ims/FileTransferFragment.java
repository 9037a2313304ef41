/*
 * Builds the attachment pad as a row of equal-width buttons, one per label in LABELS, and passes
 * the tapped button's index to the host activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The attachment pad: photo, video, gallery and file; the chosen one goes to the chat screen.
 */
public class FileTransferFragment extends Fragment implements View.OnClickListener {
	/**
	 * This order fixes the index each button reports: photo 0, video 1, gallery 2, file 3, as
	 * AttachmentListener expects.
	 */
	private static final int[] LABELS = { R.string.attach_photo, R.string.attach_video, R.string.attach_gallery, R.string.attach_file };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout pad = new LinearLayout(getActivity());
		for (int i = 0; i < LABELS.length; i++) {
			Button button = new Button(getActivity());
			button.setText(LABELS[i]);
			button.setTag(i);
			button.setOnClickListener(this);
			// Width 0 with weight 1 gives the four buttons equal shares of the row.
			pad.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return pad;
	}

	/**
	 * The host activity must implement AttachmentListener, or this cast throws ClassCastException.
	 */
	@Override
	public void onClick(View button) {
		((AttachmentListener) getActivity()).onAttachmentSelected((Integer) button.getTag());
	}
}
