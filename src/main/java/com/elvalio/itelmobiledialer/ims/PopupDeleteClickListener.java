/*
 * Deletes the message whose id the last long press stored in SendMessageActivity.lastId, through
 * the popup's dataManager, then closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Delete removes the message from the chat.
 */
final class PopupDeleteClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	PopupDeleteClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	public final void onClick(View view) {
		this.popup.dataManager.deleteMessage(SendMessageActivity.lastId);
		this.popup.dismiss();
	}
}
