/*
 * Builds an in-memory cursor in the background by joining the engine's presence table with the
 * phone's contacts. Each presence number is looked up to a contact id, and the row is kept only
 * when one is found. Every start runs a fresh load, with nothing cached.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The presence of the contacts: one row for each subscribed number that belongs to a contact,
 * with the contact's id (_id), the number, presencestate and presencenote.
 */
final class PresenceCursorLoader extends AsyncTaskLoader<Cursor> {

    PresenceCursorLoader(ContactListFragment fragment, Context context) {
        super(context);
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    @Override
    public final Cursor loadInBackground() {
        MatrixCursor rows = new MatrixCursor(new String[] { PhoneLookup._ID, PhoneLookup.NUMBER, "presencestate", "presencenote" });
        Cursor presence = CallLogManager.getInstance(getContext()).getAllPresence();
        while (presence.moveToNext()) {
            String number = presence.getString(presence.getColumnIndex("number"));
            long contactId = ContactUtils.getContactId(getContext(), number);
            // -1 marks a number with no matching contact; such rows are dropped, so an empty
            // result means no subscribed number is in the phone book.
            if (contactId != -1) {
                rows.addRow(new Object[] { contactId, number, presence.getInt(presence.getColumnIndex("presencestate")),
                        presence.getString(presence.getColumnIndex("presencenote")) });
            }
        }
        // The source cursor is closed here; the returned rows live in memory and don't depend on
        // it.
        presence.close();
        return rows;
    }
}
