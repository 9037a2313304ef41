package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Takes the member out: the screen that shows the members closes and hands the number back in
 * selectednumbers.
 */
final class RemoveContactClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	private final String number;

	RemoveContactClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onClick(View view) {
		ArrayList<String> members = new ArrayList<String>();
		members.add(this.number);
		Activity host = this.adapter.parentFragment.getActivity();
		host.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", members));
		host.finish();
	}
}
