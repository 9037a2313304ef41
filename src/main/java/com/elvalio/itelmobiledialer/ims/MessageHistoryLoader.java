package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * The chat's messages, oldest first, reloaded whenever the messages change; the count goes to the
 * screen's newCount.
 */
final class MessageHistoryLoader extends CursorLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private final SendMessageActivity activity;

	MessageHistoryLoader(SendMessageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = CallLogManager.getInstance(getContext()).getMessages(this.activity.number, this.activity.groupId);
		cursor.registerContentObserver(this.observer);
		this.activity.newCount = cursor.getCount();
		return cursor;
	}
}
