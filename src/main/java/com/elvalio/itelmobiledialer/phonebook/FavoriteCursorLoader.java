/*
 * Queries the contacts provider through the support CursorLoader, which runs the query off the
 * main thread and loads again when the contacts change.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.CursorLoader;

/**
 * The starred contacts, sorted by name.
 */
final class FavoriteCursorLoader extends CursorLoader {
    FavoriteCursorLoader(FavoriteListFragment fragment, Context context) {
        // STARRED is stored as 0 or 1, so the selection needs no arguments; rows come in
        // display-name order.
        super(context, Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY },
                Contacts.STARRED + " = 1", null, Contacts.DISPLAY_NAME);
    }
}
