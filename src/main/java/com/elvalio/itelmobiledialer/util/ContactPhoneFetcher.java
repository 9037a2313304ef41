package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact: its name first, then its phone numbers.
 */
public class ContactPhoneFetcher {
	private static final ContactPhoneFetcher instance = new ContactPhoneFetcher();

	public static ContactPhoneFetcher getInstance() {
		return instance;
	}

	/** The contact's name followed by its numbers; empty when the contact is gone. */
	public List<String> getPhoneNumbers(Context context, Uri contactUri) {
		List<String> entries = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(contactUri, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (contact.moveToFirst()) {
			entries.add(contact.getString(1));
			entries.addAll(ContactUtils.getPhoneNumbers(context, contact.getString(0)));
		}
		contact.close();
		return entries;
	}
}
