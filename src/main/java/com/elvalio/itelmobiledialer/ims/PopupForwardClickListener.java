package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forward keeps the message's text to compose, and once the options close the contact picker
 * asks whom it goes to.
 */
final class PopupForwardClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	PopupForwardClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	public final void onClick(View view) {
		SendMessageActivity.composeText = SendMessageActivity.draftText;
		SendMessageActivity.pendingContactPick = true;
		this.popup.dismiss();
	}
}
