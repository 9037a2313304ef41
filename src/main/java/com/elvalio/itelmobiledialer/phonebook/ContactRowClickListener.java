/*
 * Click handler for a row of either the favorites list or the contacts list. The two package
 * constructors pick the owner's listener and a tab id (2 for favorites, 1 for contacts), and pass
 * the adapter's cursor to the private constructor. onClick checks the row in the list, reports the
 * tab, then sends name, id and lookup key in a Bundle to showDetails.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

/**
 * Tapping a contact row highlights it, tells the pages which list it was in and shows the
 * contact.
 */
final class ContactRowClickListener implements View.OnClickListener {
    private final OnContactSelectedListener selectedListener;
    private final OnContactClickedListener clickedListener;
    private final ListView listView;
    private final int tabId;
    private final String name;
    private final long id;
    private final String lookupKey;
    private final int position;

    ContactRowClickListener(FavoriteCursorAdapter adapter, String name, long id, int position) {
        this(adapter.owner.contactSelectedListener, adapter.owner.clickListener, adapter.owner.listView, 2, name, id,
                adapter.getCursor(), position);
    }

    ContactRowClickListener(ContactCursorAdapter adapter, String name, long id, int position) {
        this(adapter.owner.listener, adapter.owner.clickListener, adapter.owner.listView, 1, name, id,
                adapter.getCursor(), position);
    }

    private ContactRowClickListener(OnContactSelectedListener selectedListener, OnContactClickedListener clickedListener,
                                    ListView listView, int tabId, String name, long id, android.database.Cursor cursor, int position) {
        this.selectedListener = selectedListener;
        this.clickedListener = clickedListener;
        this.listView = listView;
        this.tabId = tabId;
        this.name = name;
        this.id = id;
        // Read now, not in onClick, because the cursor is shared and will sit on other rows by the
        // time of the click.
        this.lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        this.position = position;
    }

    public final void onClick(View view) {
        // Marks the row checked, which drives its highlight when the list uses a choice mode.
        this.listView.setItemChecked(this.position, true);
        // The tab is reported before the details, so the pages know the source list when the
        // Bundle arrives.
        this.clickedListener.onTabSelected(this.tabId);
        Bundle contact = new Bundle();
        contact.putString("name", this.name);
        // The Bundle keys are the provider's _ID and LOOKUP_KEY column names plus "name", and
        // showDetails must read them under the same keys.
        contact.putLong(ContactsContract.Contacts._ID, this.id);
        contact.putString(ContactsContract.Contacts.LOOKUP_KEY, this.lookupKey);
        this.selectedListener.showDetails(contact);
    }
}
