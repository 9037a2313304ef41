/*
 * Lists the engine's presence rows in the two-line platform layout, with the number on the first
 * line. Acting as the adapter's view binder, this class puts a readable state plus the note on the
 * second line. The cursor is fetched once, when the activity is created.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The numbers the engine holds presence for, each with its state and note.
 */
public final class SubscribedNumbersFragment extends ListFragment implements SimpleCursorAdapter.ViewBinder {
    /**
     * Indexed by presence state: 0 offline, 1 online, 2 busy, 3 away; any other value falls back
     * to offline.
     */
    private static final int[] STATES = { R.string.presence_offline, R.string.presence_online, R.string.presence_busy, R.string.presence_away };

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                CallLogManager.getInstance(getActivity()).getAllPresence(), new String[] { "number", "presencestate" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        adapter.setViewBinder(this);
        setListAdapter(adapter);
    }

    /** The state column shows as its word, followed by the note. */
    public final boolean setViewValue(View view, Cursor cursor, int column) {
        // Returning false lets the adapter bind the number column itself.
        if (view.getId() != android.R.id.text2)
            return false;
        int state = cursor.getInt(column);
        String note = cursor.getString(cursor.getColumnIndex("presencenote"));
        ((TextView) view).setText(getString(STATES[state > 0 && state < 4 ? state : 0]) + (note == null || note.isEmpty() ? "" : " · " + note));
        // True tells the adapter the view is already set.
        return true;
    }
}
