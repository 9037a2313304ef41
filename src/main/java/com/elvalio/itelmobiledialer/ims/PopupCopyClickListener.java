/*
 * Copies the long-pressed message, which MessageMenuHelper keeps in SendMessageActivity.draftText,
 * to the clipboard under the label "message", then closes the popup. A file message is copied as
 * its "[file]:" text with the path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copy puts the message's text on the clipboard.
 */
final class PopupCopyClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	PopupCopyClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	public final void onClick(View view) {
		ClipboardManager clipboard = (ClipboardManager) this.popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.draftText));
		this.popup.dismiss();
	}
}
