package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The upload button offers the camera and the gallery for a new profile picture.
 */
final class ProfileUploadClickListener implements View.OnClickListener {
	final IMSStatusFragment fragment;

	ProfileUploadClickListener(IMSStatusFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		IMSStatusFragment.showImageSourceChooser(this.fragment);
	}
}
