/*
 * Lets the user browse folders, starting at the shared storage root, and returns the tapped file
 * as a file address. show() replaces the list and records the folder being shown. onListItemClick
 * resolves the tapped name against that folder, so show must have run before any tap.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Picks a file from the shared storage: a folder opens, a file is handed back as the result's
 * data.
 */
public class FileChooserActivity extends ListActivity {
	private File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		this.folder = folder;
		setTitle(folder.getPath());
		String[] names = folder.list();
		// list() returns null when the folder can't be read or isn't a folder; an empty array then
		// shows an empty list instead of making the sort fail.
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		File picked = new File(folder, (String) list.getItemAtPosition(position));
		if (picked.isDirectory()) {
			show(picked);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			finish();
		}
	}
}
