package com.elvalio.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Asks which of a contact's numbers to use. The extra ListOfNumbers holds PhoneList: the contact's
 * name, then its numbers. The picked one goes back in NumberPicked, with the extra Action handed
 * back as Return Action.
 */
public class ConfirmDialogue extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> entries = (List<String>) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
		setTitle(entries.get(0));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries.subList(1, entries.size())));
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		Intent result = new Intent();
		result.putExtra("Return Action", getIntent().getStringExtra("Action"));
		result.putExtra("NumberPicked", (String) list.getItemAtPosition(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
