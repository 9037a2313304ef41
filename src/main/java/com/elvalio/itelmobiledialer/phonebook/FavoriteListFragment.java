/*
 * Lists favourite contacts from FavoriteCursorLoader through a FavoriteCursorAdapter. onCreate
 * starts loader 0, onCreateView builds the list and adapter, and onLoadFinished swaps each result
 * into that adapter. In the two-pane layout, where showdetails_fragment is present, the list uses
 * single choice and its checked row is saved and restored under "selectedItem". The activity must
 * implement OnContactSelectedListener and the parent fragment OnContactClickedListener, or
 * onAttach or onStart throws.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactScrollListener;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public final class FavoriteListFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    /**
     * Set in onCreateView and read by FavoriteCursorAdapter.bindView to look up app users through
     * CallLogManager; it is static, so all instances share it.
     */
    static Context appContext = null;
    OnContactSelectedListener contactSelectedListener;
    OnContactClickedListener clickListener;
    private FavoriteCursorAdapter adapter = null;
    private ViewGroup rootView = null;
    /**
     * Read by onLoadFinished to restore the checked row, and by the adapter's newView when it asks
     * for a layout inflater.
     */
    Bundle savedState = null;
    ListView listView = null;
    /**
     * Checked by the adapter during binding, which skips photos while its scroll state is a fling.
     */
    ContactScrollListener scrollListener;

    public final void clearSelection() {
        int pos = listView.getCheckedItemPosition();
        listView.setItemChecked(pos, false);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a message naming the activity, when the host lacks the
            // callback interface.
            contactSelectedListener = (OnContactSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactSelectedListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        Log.d("ShowFavoriteFragment", "In method onCreate");
        // This is the only loader, and onCreateLoader ignores its id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLoaderReset(final android.support.v4.content.Loader loader) {
        // The adapter lets go of the cursor so it stops reading from one that has been reset.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(final android.support.v4.content.Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        this.adapter.swapCursor(cursor);

        //handle listItem select/highlight in Tab/Desktop mode
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {//if activity shows the details fragment
            // The selection is restored only while the new cursor is at its starting position and
            // no row is checked (index -1). For example, a saved value of 3 checks row 3 again.
            if (cursor.isBeforeFirst()) {
                int index = listView.getCheckedItemPosition();
                if (index == -1 && savedState != null) {
                    // Returns 0 when the key is absent, because onSaveInstanceState writes it only
                    // in the two-pane layout.
                    index = savedState.getInt("selectedItem");
                    listView.setItemChecked(index, true);
                }

                Log.d("Mkhan", "Favourite fragment " + listView.getCheckedItemPosition());
            }
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Any id gets a FavoriteCursorLoader, which receives this fragment.
        return new FavoriteCursorLoader(this, getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = inflater.getContext().getApplicationContext();
        rootView = (ViewGroup) inflater.inflate(
                R.layout.phonebook_show_favorite, container, false);
        this.listView = (ListView) rootView.findViewById(R.id.favorite);
        // The adapter exists before any load result arrives, and onLoadFinished and onLoaderReset
        // swap cursors into it.
        adapter = new FavoriteCursorAdapter(this);
        // scrollListener is assigned before the adapter is attached, so the field is already set
        // when bindView reads it.
        listView.setOnScrollListener(scrollListener = new ContactScrollListener(adapter));
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The checked row is saved only when the details pane is present.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            outState.putInt("selectedItem", listView.getCheckedItemPosition());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            // Single choice is enabled only in the two-pane layout, so the tapped row stays
            // highlighted.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        try {
            // The object from getParentFragment() must implement OnContactClickedListener.
            clickListener = (OnContactClickedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnContactClickedListener");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("ShowFavoriteFragment", "In method onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("ShowFavoriteFragment", "In method onPause");
    }
}
