/*
 * Shows the device's contacts that have a display name and a phone number in a list, filtered by a
 * search box, with a side index for jumping to sections. Two loaders feed it: loader 0 queries the
 * contacts provider, and its cursor is swapped into contactAdapter; loader 1 fills contactInfoById
 * with presence data keyed by contact id. filterContacts restarts loader 0, and onCreateLoader
 * then reads the search box text again to build a filtered URI. After each contacts load the
 * section index is rebuilt from display names, and scrollToSection maps touchDownY onto it. The
 * activity must implement OnContactSelectedListener and the parent fragment
 * OnContactClickedListener, or onAttach or onStart throws.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactInfo;
import com.elvalio.itelmobiledialer.util.ContactScrollListener;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactListFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    /**
     * Read by scrollToSection as the vertical touch offset within the side index; static, so every
     * instance of this fragment shares one value.
     */
    static float touchDownY;
    static float touchDownX;
    static float lastTouchX, lastTouchY;
    /**
     * Set to true on each contacts load, in onActivityCreated and in onResume; it is public and
     * static, so it is shared across all instances.
     */
    public static boolean needsRefresh = true;
    /**
     * Application context captured in onCreateView and used to build the gesture detectors in
     * onActivityCreated.
     */
    static Context appContext;
    /**
     * Static, so the current search mode carries over to a new instance; setSearchMode acts only
     * when the requested mode differs from this value.
     */
    private static boolean searchActive = false;
    View placeholderView = null;
    EditText searchText = null;
    TextView scrollText = null;
    CustomLinearLayout sideIndex = null;
    ContactScrollListener scrollListener;
    OnContactSelectedListener listener;
    ContactCursorAdapter contactAdapter;
    OnContactClickedListener clickListener;
    /**
     * Maps a boxed Long contact id to its ContactInfo; loader 1 writes to it while holding the
     * map's own lock, so other code reading it should lock the same object.
     */
    HashMap contactInfoById = null;
    String searchQuery;
    Bundle savedState;
    GestureDetector gestureDetector;
    private String[] projection;
    private View rootView = null;
    private RelativeLayout mainWindow = null;
    private ViewTreeObserver treeObserver = null;
    private ImageButton addContactButton = null;
    ListView listView = null;
    private boolean firstLoad = true;
    private android.os.Handler handler = null;
    /**
     * Each entry is an Object[] whose element 0 is the section label and whose element 1 parses to
     * a list position, as scrollToSection reads them; it stays null until the first contacts load.
     */
    private ArrayList sectionIndex = null;

    /**
     * Uses searchText's window token, so it depends on onActivityCreated having bound searchText
     * before onResume or onPause runs.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * expand=true hides the placeholder and shows the list, and false does the reverse; when the
     * state already matches, nothing runs, so repeated calls don't restart the fades. When
     * collapsed, the list is INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void setSearchMode(boolean expand, boolean animate) {
        if (searchActive != expand) {
            searchActive = expand;

            if (expand) {
                if (animate) {
                    placeholderView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                    listView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                }

                placeholderView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

            } else {
                if (animate) {
                    placeholderView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                    listView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                }

                placeholderView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unchecks whichever row is currently checked, which clears the highlight in single-choice
     * (two-pane) mode.
     */
    public final void clearSelection() {
        int pos = listView.getCheckedItemPosition();
        listView.setItemChecked(pos, false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value is stored in a static field, so the application context is used instead of the
        // activity's context.
        appContext = inflater.getContext().getApplicationContext();

        rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);

        return rootView;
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
            listener = (OnContactSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactSelectedListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so that onLoadFinished can later reapply the checked row saved under
        // "selectedItem".
        savedState = savedInstanceState;
        if (savedInstanceState != null) {
            // Key must match the one written in onSaveInstanceState().
            firstLoad = savedInstanceState.getBoolean("fisrtLoad");
        }

        // Id 0 is the contact list and id 1 is presence; onCreateLoader, onLoadFinished and
        // onLoaderReset all branch on these ids. The map is created before loader 1 is started, so
        // its results have somewhere to go.
        getLoaderManager().initLoader(0, null, this);

        contactInfoById = new HashMap();

        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public final void onLoaderReset(final android.support.v4.content.Loader loader) {
        // On reset of loader 0, the adapter lets go of the cursor so it stops reading rows from
        // it; on reset of loader 1, all presence entries are dropped.
        if (loader.getId() == 0) {
            contactAdapter.swapCursor(null);
        } else {
            contactInfoById.clear();
        }
    }

    @Override
    public final void onLoadFinished(final android.support.v4.content.Loader loader, Object data) {
        final android.support.v4.content.Loader objLoader = loader;
        final Cursor cursor = (Cursor) data;

        if (objLoader.getId() == 0) {
            // contactAdapter is created in onActivityCreated, which runs before loader results are
            // delivered to this fragment.
            contactAdapter.swapCursor(cursor);

            //handle listItem select/highlight in Tab/Desktop mode
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {//if activity shows the details fragment
                // The selection is restored only while the new cursor is still at its starting
                // position. When no row is checked (index -1), the saved position is reapplied;
                // for example, a saved value of 5 checks row 5 again after rotation.
                if (cursor.isBeforeFirst()) {
                    if (firstLoad) {
                        firstLoad = false;
                    }
                    int index = listView.getCheckedItemPosition();
                    if (index == -1 && savedState != null) {
                        // getInt returns 0 when the key is absent, because onSaveInstanceState
                        // writes it only in the two-pane layout.
                        index = savedState.getInt("selectedItem");
                        listView.setItemChecked(index, true);
                    }
                }
            }

            needsRefresh = true;

            if (cursor != null) {
                // Rebuilt on every load, so a filtered result gets sections matching only the rows
                // it contains; the list order comes from the loader's localized name sort.
                sectionIndex = CustomLinearLayout.createSectionIndex(cursor, "display_name");
                sideIndex.setSectionIndex(sectionIndex);
                scrollText.setVisibility(View.GONE);
            }
        } else {
            // An empty presence cursor returns early and leaves the existing entries untouched. A
            // repeated id overwrites the earlier entry, so the last row wins. The cursor must
            // carry "presencestate" and "presencenote" columns.
            if (cursor == null || cursor.moveToFirst() == false) return;
            do {
                ContactInfo info = new ContactInfo();
                info.id = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup._ID));
                info.number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                info.presenceState = cursor.getInt(cursor
                        .getColumnIndex("presencestate"));
                info.presenceNote = cursor
                        .getString(cursor
                                .getColumnIndex("presencenote"));
                synchronized (contactInfoById) {
                    contactInfoById.put((long) info.id, info);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * An empty query counts as null, so "" and null are the same filter. For example, with a
     * current filter of null, "" returns without reloading; with "ab", "ab" does nothing and "abc"
     * restarts loader 0. It returns true on every path.
     */
    public final boolean filterContacts(final String query) {
        String newFilter = TextUtils.isEmpty(query) ? null : query;
        // Don't do anything if the filter is empty
        if (searchQuery == null && newFilter == null) {
            return true;
        }

        // Don't do anything if the new filter is the same as the current filter
        if (searchQuery != null && searchQuery.equals(newFilter)) {
            return true;
        }

        // Save the current filter
        searchQuery = newFilter;

        // Restart the loader with the new filter to get the query we're looking for
        getLoaderManager().restartLoader(0, null, this);

        return true;
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        android.support.v4.content.AsyncTaskLoader loader;
        if (id == 0) {
            // The row columns loader 0 returns: id, display name, lookup key and photo id.
            projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID};

            // the search box always holds the current filter text
            if (searchText != null) {
                // This overwrites whatever filterContacts stored, so the search box text decides
                // the query whenever the box has been bound.
                searchQuery = searchText.getText().toString();
            }

            Uri baseUri;
            // For example, "ann" queries CONTENT_FILTER_URI with "ann" appended as an encoded path
            // segment, while null or "" lists the full CONTENT_URI.
            if (searchQuery != null && !searchQuery.equals("")) {
                baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                        Uri.encode(searchQuery));
            } else {
                baseUri = ContactsContract.Contacts.CONTENT_URI;
            }

            // only named contacts that have a phone number
            String select = "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))";
            // Sorting by localized display name gives the order that createSectionIndex reads, so
            // section positions line up with list rows.
            loader = new android.support.v4.content.CursorLoader(getActivity(), baseUri, projection, select, null,
                    "display_name COLLATE LOCALIZED ASC");
        } else {
            loader = new PresenceCursorLoader(this, getActivity());
        }
        return loader;
    }

    @Override
    public final void onDestroyOptionsMenu() {
        // Forces the list-visible mode, without animation, whenever the options menu is torn down.
        setSearchMode(true, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        savedState = savedInstanceState;

        contactAdapter = new ContactCursorAdapter(this);

        setListAdapter(contactAdapter);

        needsRefresh = true;

        handler = new android.os.Handler();

        mainWindow = (RelativeLayout) rootView
                .findViewById(R.id.main_window);

        // From this point filterContacts and onCreateLoader can read the box; before it,
        // onCreateLoader keeps the stored searchQuery.
        searchText = (EditText) rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));

        addContactButton = (ImageButton) rootView
                .findViewById(R.id.add_contact);

        addContactButton.requestFocus();

        addContactButton.setOnClickListener(new AddContactClickListener(this));

        scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
        // Stays hidden until scrollToSection shows the section label.
        scrollText.setVisibility(View.INVISIBLE);

        treeObserver = mainWindow.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new PreDrawListener(this));

        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(scrollListener = new ContactScrollListener(contactAdapter));

        sideIndex = (CustomLinearLayout) rootView
                .findViewById(R.id.side_index);

        // Touches on the side index go to SideIndexTouchListener; this fragment is passed to both
        // listeners so they can reach its fields.
        gestureDetector = new GestureDetector(appContext, new ContactGestureListener(this));
        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

        new GestureDetector(appContext, new ContactFlingListener(this));
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        // For example, hidden=true calls setSearchMode(true, true), which fades the placeholder
        // out and the list in.
        setSearchMode(hidden, true);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read in onCreate(Bundle).
        outState.putBoolean("fisrtLoad", firstLoad);
        // The checked row is saved only in the two-pane layout, where the details fragment is
        // present.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            outState.putInt("selectedItem", listView.getCheckedItemPosition());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            // Single choice is enabled only when the details pane is shown, so the tapped row
            // stays highlighted beside its details.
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
        needsRefresh = true;
        mainWindow.requestFocus();

        scrollText.setVisibility(View.INVISIBLE);

        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    /**
     * Divides the side index height by the number of sections to get the height of each section,
     * then divides touchDownY by that. For example, with a height of 520 and 26 sections each
     * section is 20 px tall: a Y of 130 picks section 6, a Y of 600 gives 30 and is clamped to 25,
     * and a negative Y is clamped to 0. An empty or null index does nothing.
     */
    public final void scrollToSection() {
        if (sectionIndex != null && sectionIndex.size() > 0) {
            double indexHeight = sideIndex.getHeight();
            double section_roundIndex = (double) indexHeight
                    / (double) sectionIndex.size();
            int itemPosition = (int) (touchDownY / section_roundIndex);
            if (itemPosition >= sectionIndex.size()) {
                itemPosition = sectionIndex.size() - 1;
                Log.d("itemPosition converted", String.valueOf(itemPosition));
            } else if (itemPosition < 0) {
                Log.d("itemPosition converted", "0");
                itemPosition = 0;
            }

            Log.d("Index Item Position", String.valueOf(itemPosition));

            Object[] dataArray = (Object[]) sectionIndex.get(itemPosition);
            String content = (String) dataArray[0];

            scrollText.setVisibility(View.VISIBLE);
            // The label text is handed to ScrollToPositionTask through the main-thread handler;
            // scrollText is made visible just before that.
            handler.post(new ScrollToPositionTask(this, content));

            // Element 1 holds the list position for the section; a negative value is clamped to
            // the first row.
            itemPosition = Integer.parseInt(dataArray[1].toString());
            getListView().setSelection(itemPosition < 0 ? 0 : itemPosition);
        }
    }
}
