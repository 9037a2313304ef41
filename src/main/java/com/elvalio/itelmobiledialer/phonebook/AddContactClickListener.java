/*
 * Click handler that sends an ACTION_INSERT intent on the contacts content URI through the
 * fragment. This opens the contacts app that handles new contacts; nothing is saved here.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The add button opens the system's new-contact screen.
 */
final class AddContactClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    AddContactClickListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
