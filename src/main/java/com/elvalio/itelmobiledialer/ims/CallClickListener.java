/*
 * Starts a call to one group member by sending the number as startcall in a local broadcast, the
 * same request RootActivity.makeCall sends.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Calls the group member.
 */
final class CallClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	private final String number;

	CallClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onClick(View view) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcall", this.number);
		// A local broadcast reaches only receivers registered in this app's process.
		LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
	}
}
