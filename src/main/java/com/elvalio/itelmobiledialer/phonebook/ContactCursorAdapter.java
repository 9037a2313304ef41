/*
 * A cursor adapter for the phonebook list. newView inflates a row and keeps its views in a
 * ContactRowHolder tag. bindView fills the row from the cursor's current position: a section
 * header shown only where the first letter changes, the name, an app-user icon, a photo cached per
 * contact id, and a presence icon taken from the owner's contactInfoById. Each bind also installs
 * a ContactRowClickListener with the row's name, id and position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.data.ContactInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.HashMap;

/**
 * Binds contact rows: the section letter above the first contact of each letter, the name, the
 * app-user icon, the photo (cached by contact id) and the presence from the fragment's map.
 */
final class ContactCursorAdapter extends android.support.v4.widget.CursorAdapter {
    final ContactListFragment owner;
    /**
     * Maps a contact id (a boxed long) to its Bitmap or to null. A null is cached too, so a
     * contact without a photo is looked up once; nothing in the adapter removes entries.
     */
    private final HashMap photoCache = new HashMap();

    ContactCursorAdapter(ContactListFragment owner) {
        super(owner.getActivity(), null, true);
        this.owner = owner;
    }

    /**
     * Returns the first character of the display name, upper-cased, so "anna" gives "A"; an empty
     * or null name makes this throw.
     */
    private static String letter(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        return name.substring(0, 1).toUpperCase();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = owner.getLayoutInflater(owner.savedState).inflate(R.layout.phonebook_contact_row, null);
        row.setBackgroundResource(R.drawable.phonebook_list_background_activated);
        ContactRowHolder holder = new ContactRowHolder();
        holder.nameView = (TextView) row.findViewById(R.id.tvName);
        holder.callFreeIcon = (ImageView) row.findViewById(R.id.callfree);
        holder.photoView = (ImageView) row.findViewById(R.id.contact_image);
        holder.headerView = (TextView) row.findViewById(R.id.header);
        holder.presenceView = (ImageView) row.findViewById(R.id.presence);
        row.setTag(holder);
        return row;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactRowHolder holder = (ContactRowHolder) view.getTag();
        String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
        int position = cursor.getPosition();
        String letter = letter(cursor);
        // Peeks at the previous row to decide the header. The first row, where moveToPrevious
        // fails, always starts a section. For example, Anna then Alex hides the header on Alex,
        // and a following Ben shows B.
        boolean newSection = !cursor.moveToPrevious() || !letter(cursor).equals(letter);
        // The cursor must be moved back, because the reads below and the click listener's
        // constructor use the current row.
        cursor.moveToPosition(position);
        holder.headerView.setText(letter);
        holder.headerView.setVisibility(newSection ? View.VISIBLE : View.GONE);
        holder.nameView.setText(name);

        if (SIPProvider.appContactsEnabled && CallLogManager.getInstance(context).isAppUser(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)))) {
            holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
        } else {
            holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
        }

        // Uses containsKey rather than a null check, so that cached nulls are not fetched again.
        if (!photoCache.containsKey(id)) {
            photoCache.put(id, ContactUtils.getContactPhoto(context, id));
        }
        Bitmap photo = (Bitmap) photoCache.get(id);
        // While the list flings, the placeholder is shown even for cached photos; the real photo
        // appears when the row is bound again.
        if (owner.scrollListener.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING || photo == null) {
            holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.photoView.setImageBitmap(photo);
        }

        ContactInfo info;
        // The map is read under its own monitor, the lock that any other user of it must also
        // hold.
        synchronized (owner.contactInfoById) {
            info = (ContactInfo) owner.contactInfoById.get(id);
        }
        // presence state: 1 online, 2 busy, 3 away, anything else offline
        int state = info == null ? 0 : info.presenceState;
        holder.presenceView.setImageResource(state == 1 ? android.R.drawable.presence_online
                : state == 2 ? android.R.drawable.presence_busy
                : state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline);
        // With no info the presence icon is hidden but keeps its space (INVISIBLE, not GONE).
        holder.presenceView.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);

        // A new listener is set on each bind, so a recycled view always carries the values of the
        // row it now shows.
        view.setOnClickListener(new ContactRowClickListener(this, name, id, position));
    }
}
