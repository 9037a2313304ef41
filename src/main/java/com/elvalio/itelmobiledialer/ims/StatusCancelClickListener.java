package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Cancel in the status dialog leaves the note as it was.
 */
final class StatusCancelClickListener implements DialogInterface.OnClickListener {
	final IMSStatusFragment fragment;

	StatusCancelClickListener(IMSStatusFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
