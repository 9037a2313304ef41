package com.elvalio.itelmobiledialer.ims;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * A long press on a message opens its options (copy, delete, forward) above it; the message is
 * kept in the screen's lastId and draftText for them.
 */
final class MessageMenuHelper implements View.OnLongClickListener {
	private final SendMessageActivity activity;
	private final long id;
	private final String text;

	MessageMenuHelper(SendMessageActivity activity, long id, String text) {
		this.activity = activity;
		this.id = id;
		this.text = text;
	}

	public final boolean onLongClick(View message) {
		SendMessageActivity.lastId = this.id;
		SendMessageActivity.draftText = this.text;
		Rect rect = SendMessageActivity.getViewRect(message);
		this.activity.sourceRect = rect;
		this.activity.optionsPopup.showAtLocation(message, Gravity.NO_GRAVITY, Math.max(this.activity.popupMargin, rect.centerX() + this.activity.popupOffsetX),
				Math.max(this.activity.popupMargin, rect.top + this.activity.popupOffsetY));
		return true;
	}
}
