/*
 * Binds each row of the favourites cursor to a phonebook_contact_row view for
 * FavoriteListFragment. newView inflates a row, hides its header and stores its child views in a
 * ContactRowHolder tag; bindView reads that tag back to fill in the name, the app-user icon and
 * the photo, then attaches a click listener that carries the name, id and cursor position. Photos
 * are cached by lookup key for as long as the adapter lives.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.HashMap;

final class FavoriteCursorAdapter extends android.support.v4.widget.CursorAdapter {
    final FavoriteListFragment owner;
    /**
     * Maps each lookup key to its Bitmap, or to null when the contact has none; because
     * containsKey is checked, a missing photo is also looked up only once.
     */
    private HashMap photoCache = null;

    public FavoriteCursorAdapter(final FavoriteListFragment owner) {
        // Starts with no cursor; FavoriteListFragment.onLoadFinished swaps one in later.
        super(owner.getActivity(), null, true);
        this.owner = owner;
        this.photoCache = new HashMap();
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final ContactRowHolder row = (ContactRowHolder) view.getTag();
        final String name = cursor.getString(cursor
                .getColumnIndex(Contacts.DISPLAY_NAME));
        final String lookupKey = cursor.getString(cursor
                .getColumnIndex(Contacts.LOOKUP_KEY));
        final long id = cursor.getLong(cursor
                .getColumnIndex(ContactsContract.Contacts._ID));
        row.nameView.setText(name);

        // Rows are recycled, so both branches set an image; otherwise a row could show the icon
        // left over from a contact that was bound to it earlier.
        if (SIPProvider.appContactsEnabled && CallLogManager.getInstance(FavoriteListFragment.appContext).isAppUser(lookupKey)) {
            row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
        } else {
            row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
        }

        Bitmap photo = null;

        if (!photoCache.containsKey(lookupKey)) {
            photo = ContactUtils.getPhotoByLookupKey(owner.getActivity(), lookupKey);

            photoCache.put(lookupKey, photo);
        } else {
            photo = (Bitmap) photoCache.get(lookupKey);
        }

        // While the list is flinging, the placeholder is shown even for cached photos, although
        // the photo was still fetched and cached above. A null photo also falls back to the
        // placeholder.
        if (owner.scrollListener.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING || photo == null) {
            row.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            row.photoView.setImageBitmap(photo);
        }

        final int pos = cursor.getPosition();
        // A new listener is set on every bind, because a recycled view now stands for a different
        // row.
        view.setOnClickListener(new ContactRowClickListener(this, name, id, pos));
    }

    @Override
    public final View newView(final Context context, final Cursor cursor,
                        final ViewGroup parent) {
        // Inflated without a parent, using the owner's inflater together with its saved state.
        View result = owner.getLayoutInflater(owner.savedState).inflate(
                R.layout.phonebook_contact_row, null);

        // The activated background is used only from Honeycomb (API 11) on, since the activated
        // state that single-choice highlighting relies on exists only from that level.
        result.setBackgroundResource((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);

        final ContactRowHolder holder = new ContactRowHolder();

        holder.nameView = (TextView) result.findViewById(R.id.tvName);
        holder.callFreeIcon = (ImageView) result.findViewById(R.id.callfree);
        holder.photoView = (ImageView) result.findViewById(R.id.contact_image);

        result.findViewById(R.id.header).setVisibility(View.GONE);

        result.setTag(holder);

        return result;
    }
}
