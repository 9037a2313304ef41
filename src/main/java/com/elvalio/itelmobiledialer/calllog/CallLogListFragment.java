/*
 * Fragment that lists call-log entries through ListCursorLoader and VoipCallLogAdapter and lets
 * the user tick and delete them in an edit mode. onActivityCreated builds the list, adapter,
 * context menu and handler and posts ListInitLoaderTask, and each finished load is swapped into
 * the adapter. The adapter shares this fragment's package fields: it reads editMode and
 * selectedIds, and it writes the scroll position that is restored after loads. Deletions go to
 * CallLogManager by id, or through deleteAllVoipCallLogs when select-all is ticked.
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

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import java.util.ArrayList;

public final class CallLogListFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Built in onActivityCreated on the calling thread; the adapter posts its work to it.
     */
    Handler handler = null;
    /**
     * This and firstVisiblePosition are recorded by the adapter during binding and used to restore
     * the scroll spot after a load that changed the count.
     */
    int firstVisibleTop = 0;
    boolean editMode;
    ListView listView = null;
    VoipCallLogAdapter adapter;
    int loadCount = 1;
    /**
     * A single static bundle shared by every instance, overwritten in onCreateView and
     * onActivityCreated and passed to getLayoutInflater by the adapter.
     */
    static Bundle savedState;
    /**
     * Checked against lastCount after each load and read by the adapter to spot the row that
     * triggers a reload.
     */
    int latestCount = 0;
    Cursor cursor = null;
    CheckBox selectAllCheckBox;
    private int lastCount = 0;
    int firstVisiblePosition = 0;
    private LinearLayout selectAllHeader;
    private final int pageSize = 50;
    /**
     * Holds the ids of ticked rows; onClick concatenates them into a comma-separated string for
     * deletion.
     */
    ArrayList selectedIds = null;
    /**
     * True after a load whose count matched the previous one, which keeps the adapter from
     * restarting the loader again.
     */
    boolean cursorUnchanged = false;
    private boolean pendingRefresh;
    private ViewGroup rootView = null;

    // Hands the number over to the hosting RootActivity.
    static void makeCall(CallLogListFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).makeCall(number);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        this.rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        ((Button) this.rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        this.selectAllHeader = (LinearLayout) this.rootView.findViewById(R.id.select_all_header);
        this.selectAllCheckBox = (CheckBox) this.rootView.findViewById(R.id.edit_option_select_all);
        this.selectAllCheckBox.setOnClickListener(new ListSelectAllListener(this));
        this.selectedIds = new ArrayList();
        return this.rootView;
    }

    public final void toggleEditMode() {
        if (!this.editMode) {
            // A cursor must already be delivered before this runs, and an empty one leaves edit
            // mode off. Turning it on resets the selection and select-all box, changes the delete
            // icon and rebinds rows so check boxes appear.
            if (this.cursor.getCount() != 0) {
                this.editMode = true;
                this.selectAllHeader.setVisibility(View.VISIBLE);
                this.selectAllCheckBox.setChecked(false);
                this.selectedIds.clear();
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                this.adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        exitEditMode();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Releases the adapter's cursor on reset so no row keeps reading it.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        this.cursor = cursor;
        this.adapter.swapCursor(cursor);
        // A changed count restores the scroll spot and records the count: with a lastCount of 50
        // and a latestCount of 100, lastCount becomes 100 and loadCount rises by one. A matching
        // count instead sets cursorUnchanged.
        if (this.latestCount != this.lastCount) {
            this.listView.setSelectionFromTop(this.firstVisiblePosition, this.firstVisibleTop);
            this.lastCount = this.latestCount;
            this.loadCount++;
            this.cursorUnchanged = false;
            return;
        }
        this.cursorUnchanged = true;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    // Deletes the single long-pressed entry, whose id the cursor adapter passes in
                    // the menu info.
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(String.valueOf(info.id));
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new ListCursorLoader(this, getActivity());
    }

    public final void exitEditMode() {
        if (this.editMode) {
            this.editMode = false;
            this.selectAllHeader.setVisibility(View.GONE);
            // Puts back the normal delete icon and rebinds the rows so the check boxes are hidden.
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        this.handler = new Handler();
        this.listView = (ListView) this.rootView.findViewById(R.id.list_call_logs);
        this.adapter = new VoipCallLogAdapter(this);
        this.listView.setAdapter(this.adapter);
        registerForContextMenu(this.listView);
        // Posting delays the loader start until after this callback returns.
        this.handler.post(new ListInitLoaderTask(this));
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_action:
                String ids = "";
                // Builds the id list with commas between items: ids 7 and 9 give "7,9", and an
                // empty selection gives "".
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = "" + this.selectedIds.get(i);
                    } else {
                        ids = ids + "," + this.selectedIds.get(i);
                    }
                }
                // With select-all ticked, deleteAllVoipCallLogs runs and the joined ids are not
                // used.
                if (this.selectAllCheckBox.isChecked()) {
                    CallLogManager.getInstance(getActivity()).deleteAllVoipCallLogs();
                } else {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
                }
                this.selectAllHeader.setVisibility(View.GONE);
                this.selectAllCheckBox.setChecked(false);
                this.adapter.notifyDataSetChanged();
                exitEditMode();
                return;
            default:
                return;
        }
    }

    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming the fragment always leaves edit mode.
        exitEditMode();
    }
}
