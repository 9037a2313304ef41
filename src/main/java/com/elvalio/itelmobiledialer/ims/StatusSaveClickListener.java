package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK in the status dialog takes the typed note and posts the status.
 */
final class StatusSaveClickListener implements DialogInterface.OnClickListener {
	final IMSStatusFragment fragment;
	private final EditText noteText;

	StatusSaveClickListener(IMSStatusFragment fragment, EditText noteText) {
		this.fragment = fragment;
		this.noteText = noteText;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.statusTextView.setText(this.noteText.getText().toString());
		this.fragment.postStatus();
	}
}
