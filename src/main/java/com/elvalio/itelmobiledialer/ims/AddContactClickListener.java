package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system's new-contact screen for a member who is not in the contacts; the member's
 * picture loads afresh on the way back.
 */
final class AddContactClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	private final String number;

	AddContactClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onClick(View view) {
		GroupMembersFragment.pendingContacts.add(this.number);
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, this.number);
		this.adapter.parentFragment.startActivity(intent);
	}
}
