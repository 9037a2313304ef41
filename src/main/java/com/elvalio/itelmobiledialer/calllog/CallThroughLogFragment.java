/*
 * Shows the call-through log in a paged list and deletes entries through CallLogManager.
 * onActivityCreated builds the handler, list and adapter, then posts the loader setup. Each
 * onLoadFinished swaps in the new cursor, and while the row count keeps growing it restores the
 * saved scroll and advances the page. The take-action button deletes either every call-through log
 * or only the ticked ids, then leaves edit mode.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

/**
 * Lists call-through log entries and offers a multi-select delete mode. Rows come from a
 * CallThroughCursorLoader.
 */
public final class CallThroughLogFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener 
{
	CallThroughCallLogAdapter adapter;
	ListView listView = null;
	Handler handler = null;
	CheckBox selectAllBox;
	/**
	 * Row ids ticked in edit mode; cleared each time edit mode starts.
	 */
	ArrayList selectedIds;
	
	/**
	 * Scroll state written by the adapter on each bind and read back by onLoadFinished.
	 */
	int scrollPosition = 0;
	int pageNumber = 1;
	private final int pageSize = 50;

	/**
	 * lastCount and previousCount decide paging: equal counts after a load mean no new rows, so
	 * allLoaded becomes true.
	 */
	int lastCount = 0;
	private int previousCount = 0; 
	int scrollOffset = 0;
	boolean allLoaded = false;
	
	private boolean loading = false;
	Cursor cursor = null;
	boolean editMode = false;
	private LinearLayout selectAllHeader;
	/**
	 * Static so that the adapter can pass it to getLayoutInflater; all instances share the last
	 * value set.
	 */
	static Bundle savedState;
	private ViewGroup rootView = null;

	/**
	 * Requires the hosting activity's parent to be a RootActivity, which places the call.
	 */
	void callNumber(String number)
	{
		((RootActivity) getActivity().getParent()).makeCall(number);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		savedState = savedInstanceState;

		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);

		((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
		selectAllHeader = (LinearLayout)rootView.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);

		selectAllBox.setOnClickListener(new CallThroughSelectAllClickListener(this));

		selectedIds = new ArrayList();
		return rootView;
	}

	public final void toggleEditMode()
	{
		if(!editMode)
		{
			// Starting edit mode needs a loaded cursor; with zero rows, edit mode stays off.
			if(cursor.getCount()==0)
				return;
			
			editMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			selectedIds.clear();
			// The delete button shows the editing icon; stopEditMode switches it back.
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
		}
		else
		{
			stopEditMode();

		}
	}
	@Override
	public final void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor c = (Cursor)data;
		cursor = c;
		adapter.swapCursor(c);

		// A changed count means a new page arrived: the scroll saved during binding is restored
		// and pageNumber advances. An unchanged count, e.g. 120 then 120, sets allLoaded, and the
		// adapter then stops restarting the loader.
		if(lastCount!=previousCount)
		{
			listView.setSelectionFromTop(scrollPosition, scrollOffset);
			previousCount = lastCount;
			pageNumber++;
			allLoaded = false;
		}
		else
			allLoaded = true;
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();
		if (itemId == R.id.delete_item) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// info.id is the row id the cursor adapter reports for the pressed item; it is passed
			// to deleteCallLogs as a one-id string.
			if (info != null) {
				CallLogManager.getInstance(getActivity())
						.deleteCallLogs(String.valueOf(info.id));
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) 
	{
		return new CallThroughCursorLoader(this, getActivity());
	}
	
	public final void stopEditMode()
	{
		if(editMode)
		{
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		// The handler and listView must exist before the adapter is attached, because bindView
		// posts to the handler and reads the list's scroll state.
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallThroughCallLogAdapter(this);

		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		handler.post(new InitLoaderRunnable(this));
	}

	@Override
	public final void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.take_action:
		{
			String ids = "";
			// Joins ids with commas, e.g. 4, 9 and 12 give "4,9,12"; no selection gives an empty
			// string.
			for(int i=0;i<selectedIds.size();i++)
			{
				if(ids.length()==0)
					ids=ids+selectedIds.get(i);
				else
					ids=ids+","+selectedIds.get(i);
			}
			
			// When select-all is checked, every call-through log is deleted and the id list is ignored.
			if(selectAllBox.isChecked())
				CallLogManager.getInstance(getActivity()).deleteAllCallThroughLogs();
			else
				CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
			
			selectAllHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			
			// stopEditMode sets editMode to false, restores the delete icon and redraws the rows.
			stopEditMode();
		}
			break;
		default:
			break;
		}

	}
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
	}
	@Override
	public final void onResume() {
		super.onResume();
		// Coming back to the fragment always leaves edit mode.
		stopEditMode();
	}

	
}
