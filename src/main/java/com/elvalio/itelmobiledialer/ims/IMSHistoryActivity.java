/*
 * Shows the conversation list one page at a time and lets the user delete conversations in bulk. A
 * cursor loader fetches up to loadLimit conversations from CallLogManager, and a loader created
 * after a full page widens the limit. A content observer on each cursor forces a reload when the
 * data changes, and the saved scroll position is applied again after each swap. The select button
 * toggles selection mode; delete removes the ticked numbers and groups, then leaves selection
 * mode.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The conversations, newest first, loadLimit at a time. In selection mode conversations are ticked
 * and deleted together.
 */
public final class IMSHistoryActivity extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	HashMap<String, String> nameCache;
	HashMap<String, Bitmap> imageCache;
	int scrollIndex;
	int scrollTop;
	ListView listView;
	boolean selectionMode;
	/**
	 * Grows by 20 for each full page: it starts at 20, then becomes 40 once a load has returned 20
	 * rows.
	 */
	int loadLimit = 20;
	/**
	 * Set when a load returns fewer rows than loadLimit, for example 13 rows for a limit of 40.
	 */
	boolean allLoaded;
	Bundle savedState;
	/**
	 * One-to-one conversations are ticked by number and group conversations by group id. The row
	 * check listener fills both lists, and every change of selection mode empties them.
	 */
	ArrayList<String> selectedNumbers = new ArrayList<String>();
	ArrayList<String> selectedGroupIds = new ArrayList<String>();
	private IMSHistoryAdapter adapter;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		savedState = savedInstanceState;
		rootView = inflater.inflate(R.layout.ims_history, container, false);
		listView = (ListView) rootView.findViewById(R.id.list_conversations);
		rootView.findViewById(R.id.select_conversations).setOnClickListener(this);
		rootView.findViewById(R.id.delete_conversations).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new IMSHistoryAdapter(this);
		listView.setAdapter(adapter);
		// The loader starts only after the adapter exists, because onCreateLoader reads the
		// adapter's cursor.
		getLoaderManager().initLoader(0, null, this);
	}

	/** Each new load after a full page asks for loadLimit more conversations. */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Compares the rows of the old cursor before the new load. With a limit of 20 and 20 rows
		// shown, the limit becomes 40; with 17 rows it stays at 20.
		if (adapter.getCursor() != null && adapter.getCursor().getCount() >= loadLimit)
			loadLimit += 20;
		// The limit is captured in a final local, so the background load uses the value chosen
		// here.
		final int limit = loadLimit;
		return new CursorLoader(getActivity()) {
			private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

			@Override
			public Cursor loadInBackground() {
				Cursor cursor = CallLogManager.getInstance(getContext()).getConversations(limit);
				// Registering the loader's observer means a change to the conversations forces a
				// new load with the same limit.
				cursor.registerContentObserver(observer);
				return cursor;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		allLoaded = cursor.getCount() < loadLimit;
		adapter.swapCursor(cursor);
		// Restores the saved scroll position once the new cursor is in place, so a reload does not
		// jump to the top.
		listView.setSelectionFromTop(scrollIndex, scrollTop);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor when the loader resets, so the adapter keeps no cursor that the loader
		// is about to close.
		adapter.swapCursor(null);
	}

	private void setSelectionMode(boolean on) {
		selectionMode = on;
		// Both lists are emptied on entering and on leaving the mode, so a new selection never
		// starts with old ticks.
		selectedNumbers.clear();
		selectedGroupIds.clear();
		rootView.findViewById(R.id.delete_conversations).setVisibility(on ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The delete runs before the mode change, because setSelectionMode clears the lists passed
		// here.
		if (view.getId() == R.id.delete_conversations)
			CallLogManager.getInstance(getActivity()).deleteConversations(selectedNumbers, selectedGroupIds);
		// Selection turns on only when the select button is tapped while the mode is off. Tapping
		// select while it is on, or tapping delete, turns it off.
		setSelectionMode(view.getId() == R.id.select_conversations && !selectionMode);
	}
}
