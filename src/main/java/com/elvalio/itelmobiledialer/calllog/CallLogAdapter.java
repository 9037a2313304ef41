/*
 * Cursor-backed list adapter that turns call-log rows into items with a date header, call type
 * icon, time, duration and selection check box. newView inflates the row and caches its views in a
 * CallLogViewHolder, and bindView fills them from the date, number, duration, type and _id
 * columns. Name and photo lookups are posted to the fragment's handler and read and fill the two
 * caches held here. The adapter also reads and writes the owning fragment's edit mode, selection,
 * scroll position and the counts that decide when its loader restarts.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.util.DurationFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Per-number caches shared with the posted updaters; null results are stored too, so the
     * presence of a key, not its value, marks a finished lookup.
     */
    HashMap nameCache = new HashMap();
    HashMap imageCache = new HashMap();
    final CallLogFragment fragment;

    public CallLogAdapter(CallLogFragment callLogFragment) {
        // The adapter starts with no cursor and no auto-requery; rows appear once the fragment's
        // loader passes a cursor to swapCursor.
        super(callLogFragment.getActivity(), null, false);
        this.fragment = callLogFragment;
    }

    /**
     * Decides whether the current row starts a new day by formatting its date and the previous
     * row's date as day, month and year strings and comparing them. Rows at 3 Mar 10:00 and 3 Mar
     * 08:00 give equal strings and no header, while a row whose predecessor falls on another day
     * gets one.
     */
    private static boolean isNewDateGroup(Cursor cursor) {
        String previousDate = "";
        int position = cursor.getPosition();
        DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String date = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        // This fails on row 0, leaving previousDate empty, which counts as a new group.
        if (cursor.moveToPosition(position - 1)) {
            previousDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The cursor goes back to its original row so bindView keeps reading the row it was given;
        // left one row back, it would bind the previous entry's data.
        cursor.moveToPosition(position);
        return previousDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(previousDate);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
        CallLogViewHolder callLogViewHolder = new CallLogViewHolder();
        callLogViewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
        callLogViewHolder.logItem = (LinearLayout) view.findViewById(R.id.log_item);
        // The value is worked out here, but bindView recomputes it because a recycled view can be
        // bound to a different position.
        callLogViewHolder.headerNeeded = isNewDateGroup(cursor);
        callLogViewHolder.header = (TextView) view.findViewById(R.id.header);
        callLogViewHolder.nameView = (TextView) view.findViewById(R.id.pcl_name);
        callLogViewHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        callLogViewHolder.numberView = (TextView) view.findViewById(R.id.pcl_number);
        callLogViewHolder.timeView = (TextView) view.findViewById(R.id.pcl_time);
        callLogViewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        callLogViewHolder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
        callLogViewHolder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
        view.setTag(callLogViewHolder);
        return view;
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            CallLogViewHolder callLogViewHolder = (CallLogViewHolder) view.getTag();
            callLogViewHolder.headerNeeded = isNewDateGroup(cursor);
            // The first visible position and its top offset are saved on each bind so that
            // onLoadFinished can scroll back to the same spot after a cursor swap; an empty list
            // gives a top of 0.
            this.fragment.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
            View childAt = this.fragment.listView.getChildAt(0);
            this.fragment.firstVisibleTop = childAt == null ? 0 : childAt.getTop();
            if (this.fragment.editMode) {
                callLogViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                callLogViewHolder.checkBox.setVisibility(View.GONE);
                callLogViewHolder.checkBox.setChecked(false);
            }
            // Binding the row at index latestCount - 1 restarts loader 0 with the fragment as
            // callbacks, unless the last load left the count unchanged. With a latestCount of 50,
            // showing row 49 triggers a reload.
            if (cursor.getPosition() == this.fragment.latestCount - 1 && !this.fragment.cursorUnchanged) {
                this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
            }
            if (callLogViewHolder.headerNeeded) {
                callLogViewHolder.headerSpec.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
                String headerDate = simpleDateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // The header reads "today" or "yesterday" on a match. Yesterday is taken as now
                // minus one day, i.e. 24 hours.
                if (headerDate.equals(simpleDateFormat.format(new Date()))) {
                    headerDate = this.fragment.getString(R.string.today);
                } else if (headerDate.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                    headerDate = this.fragment.getString(R.string.yesterday);
                }
                callLogViewHolder.header.setText(headerDate);
            } else {
                callLogViewHolder.headerSpec.setVisibility(View.GONE);
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            // The row id is kept on the holder and checked against the fragment's selectedIds, so
            // the tick follows the selection even after views are recycled.
            callLogViewHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            if (this.fragment.selectedIds.contains(callLogViewHolder.id)) {
                callLogViewHolder.checkBox.setChecked(true);
            } else {
                callLogViewHolder.checkBox.setChecked(false);
            }
            callLogViewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
            // Type codes pick the icon: 1 is incoming, 0 outgoing, 2 missed and 3 the call-through
            // drawable. Any other value leaves the background from the view's earlier bind.
            if (type == 1) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            } else if (type == 3) {
                callLogViewHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }
            // The lookups are posted rather than run here, so bindView returns before any contact
            // query runs.
            this.fragment.handler.post(new AdapterNameUpdater(this, number, callLogViewHolder));
            this.fragment.handler.post(new AdapterImageUpdater(this, number, callLogViewHolder));
            // The duration is parsed as a long, so a null or non-numeric column throws
            // NumberFormatException; type 3 uses the call-through formatter.
            if (type == 3) {
                callLogViewHolder.durationView.setText(DurationFormatter.formatCallThroughDuration(Long.parseLong(duration)).toString());
            } else {
                callLogViewHolder.durationView.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());
            }
            callLogViewHolder.logItem.setOnClickListener(new ItemClickListener(this, number, callLogViewHolder));
            callLogViewHolder.logItem.setOnLongClickListener(new ItemLongClickListener(this));
            callLogViewHolder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
        }
    }
}
