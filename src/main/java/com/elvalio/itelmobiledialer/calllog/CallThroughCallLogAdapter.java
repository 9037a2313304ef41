/*
 * Binds call-through log rows from a cursor to list items, and drives paging and edit-mode display
 * for CallThroughLogFragment. A row gets a date header when its day differs from the row above,
 * plus a short time, a fixed outgoing icon and a formatted duration. The contact name and photo
 * are filled in later by runnables posted on the fragment's handler. Each bind also writes the
 * list's scroll state into the fragment, and binding the last loaded row restarts the fragment's
 * loader.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallThroughCallLogAdapter extends android.support.v4.widget.CursorAdapter
{
	final CallThroughLogFragment fragment;
	HashMap nameCache;
	HashMap imageCache;
	
	public CallThroughCallLogAdapter(CallThroughLogFragment fragment) 
	{ 
		super(fragment.getActivity(), null, false);
		nameCache = new HashMap();
		imageCache = new HashMap();
		this.fragment = fragment;
	}

	/**
	 * Compares the current row's day, formatted as dd, MMM yyyy, with the row above. The first row
	 * returns true, since moveToPosition(-1) fails and leaves an empty string, and so does any
	 * change of day. For example, rows at 10:00 and 08:00 on the same day give equal strings and
	 * no header.
	 */
	private static boolean isHeaderNeeded(Cursor cursor)
	{
		int pos = cursor.getPosition();

		SimpleDateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
		String formattedDate1 = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		String formattedDate2 = "";

		if(cursor.moveToPosition(pos-1))
			formattedDate2 = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));

		// Restores the cursor position, because the caller keeps reading the current row's columns
		// after this call.
		cursor.moveToPosition(pos);

		if(formattedDate2.equalsIgnoreCase("") || !formattedDate1.equalsIgnoreCase(formattedDate2))
			return true;
		else
			return false;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup v)
	{
		LayoutInflater inflater = fragment.getLayoutInflater(CallThroughLogFragment.savedState);
		View view = inflater.inflate(R.layout.calllog_items, null);

		CallThroughItemHolder holder=new CallThroughItemHolder();
		holder.checkBox = (CheckBox)view.findViewById(R.id.item_select);
		holder.logItem = (LinearLayout)view.findViewById(R.id.log_item);
		holder.showHeader = isHeaderNeeded(cursor);

		holder.headerText = (TextView)view.findViewById(R.id.header);
		holder.nameText=(TextView)view.findViewById(R.id.pcl_name);
		holder.typeIcon=(ImageView) view.findViewById(R.id.pcl_type);
		holder.numberText=(TextView)view.findViewById(R.id.pcl_number);
		holder.timeText=(TextView)view.findViewById(R.id.pcl_time);
		holder.contactImage=(ImageView)view.findViewById(R.id.contact_image);

		holder.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
		holder.durationText=(TextView)view.findViewById(R.id.pcl_duration);

		view.setTag(holder);

		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) 
	{
		if(cursor == null)
			return;                            	

		CallThroughItemHolder holder=(CallThroughItemHolder)view.getTag();
		// Recomputed on every bind because a recycled view may now show a different row.
		holder.showHeader = isHeaderNeeded(cursor);

		// Saves the first visible position and its pixel offset so that onLoadFinished can restore
		// the scroll after the next page loads.
		fragment.scrollPosition = fragment.listView.getFirstVisiblePosition();
		View topView = fragment.listView.getChildAt(0);
		fragment.scrollOffset = topView==null ? 0 : topView.getTop();

		// Outside edit mode the box is hidden as well as unchecked.
		if(fragment.editMode)
			holder.checkBox.setVisibility(View.VISIBLE);
		else
		{
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		// Binding the last of lastCount rows while allLoaded is false restarts loader 0.
		// onLoadFinished sets allLoaded once the count stops changing, which ends this paging.
		if(cursor.getPosition()==fragment.lastCount-1 && !fragment.allLoaded)
			fragment.getLoaderManager().restartLoader(0, null, fragment);

		if(holder.showHeader)
		{
			holder.headerLayout.setVisibility(View.VISIBLE);
			SimpleDateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
			String formattedDate1 = formatter.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
			String formattedDate2 = formatter.format(new Date());
			// Yesterday is taken as now minus one day, which is 24 h.
			String formattedDate3 = formatter.format(new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS));

			// The header reads Today or Yesterday when the row's day matches now or now minus 24
			// h; any other day keeps the dd, MMM yyyy text.
			if(formattedDate1.equals(formattedDate2))
				formattedDate1 = fragment.getString(R.string.today);
			else if(formattedDate1.equals(formattedDate3))
				formattedDate1 = fragment.getString(R.string.yesterday);

			holder.headerText.setText(formattedDate1);
		}
		else
			holder.headerLayout.setVisibility(View.GONE);

		String number=cursor.getString(cursor.getColumnIndex("number"));
		String duration=cursor.getString(cursor.getColumnIndex("duration"));
		cursor.getInt(cursor.getColumnIndex("type"));
		long time=cursor.getLong(cursor.getColumnIndex("date"));
		holder.id=cursor.getLong(cursor.getColumnIndex("_id"));

		// The checked state comes from selectedIds keyed by row id, so selections follow the row
		// rather than the recycled view.
		if(fragment.selectedIds.contains(holder.id))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
		holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

		// Posted rather than run here, so the name and photo are set after bindView returns, on
		// the thread that created the fragment's handler.
		fragment.handler.post(new ContactNameLoader(this, number, holder));
		fragment.handler.post(new ContactImageLoader(this, number, holder));

		// The duration column must hold a decimal integer string such as "65"; a null or
		// non-numeric value makes Long.parseLong throw during binding.
		holder.durationText.setText(DurationFormatter.formatCallThroughDuration(Long.parseLong(duration)).toString());
		holder.logItem.setOnClickListener(new CallThroughItemClickListener(this,number,holder));
		holder.logItem.setOnLongClickListener(new CallThroughItemLongClickListener(this));

		holder.checkBox.setOnCheckedChangeListener(new CallThroughCheckedListener(this));
	}
	@Override
	public final boolean areAllItemsEnabled() 
	{
		return false;
	}

}
