/*
 * Lists the subscribed people for picking and hands the choice back to the caller. people() copies
 * each presence row into an in-memory cursor, adds a contact name looked up per number, and closes
 * the presence cursor. onCreate sets up the image loader, builds that cursor once and binds it
 * through the selection adapter. Done collects the adapter's ticked numbers and the typed group
 * name into the result.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

/**
 * Picks people to chat with: the subscribed numbers with their names, presence, photos and unread
 * counts. Done returns the ticked numbers in the extra selectednumbers, and the group name typed
 * in groupname.
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements View.OnClickListener {
	/** Numbers whose picture changed, loaded afresh once. */
	static ArrayList<String> changedImageNumbers = new ArrayList<String>();
	AsyncImageLoader imageLoader;
	private IMSContactSelectionAdapter adapter;

	/** The people rows: _id, number, name, presencestate and presencenote. */
	static MatrixCursor people(android.content.Context context, Cursor presence) {
		// The _id column is required by the cursor adapter; each row's id is its position at
		// insert, counting 0, 1, 2 and so on.
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
		while (presence.moveToNext()) {
			String number = presence.getString(presence.getColumnIndex("number"));
			// The contact name is looked up once per presence row on the calling thread, which is
			// the main thread when called from onCreate.
			rows.addRow(new Object[] { rows.getCount(), number, ContactUtils.getContactName(context, number),
					presence.getInt(presence.getColumnIndex("presencestate")), presence.getString(presence.getColumnIndex("presencenote")) });
		}
		// The caller's presence cursor is closed here, so it cannot be used after being passed in.
		presence.close();
		return rows;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		imageLoader = new AsyncImageLoader(this, 96);
		imageLoader.init(getSupportFragmentManager(), new ImageCacheConfig(this, "people"));
		adapter = new IMSContactSelectionAdapter(this);
		// The list is built once: the in-memory copy has no observer, so later presence changes do
		// not refresh it.
		adapter.swapCursor(people(this, CallLogManager.getInstance(this).getAllPresence()));
		((ListView) findViewById(R.id.people)).setAdapter(adapter);
		findViewById(R.id.done).setOnClickListener(this);
	}

	@Override
	public void onClick(View done) {
		Intent result = new Intent();
		// Done always answers RESULT_OK, even when nothing is ticked or the group name is empty.
		result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		result.putExtra("groupname", ((EditText) findViewById(R.id.group_name)).getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}
}
