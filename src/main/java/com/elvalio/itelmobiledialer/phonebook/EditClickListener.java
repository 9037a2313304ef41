/*
 * Click handler that opens the system contact editor with ACTION_EDIT on the contact's URI. The
 * URI is built by appending the fragment's contactId to Contacts.CONTENT_URI, so id 42 gives that
 * URI ending in /42.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Edit opens the system's contact editor on the contact.
 */
final class EditClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    EditClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.fragment.contactId)));
    }
}
