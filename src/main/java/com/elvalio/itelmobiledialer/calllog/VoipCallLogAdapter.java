/*
 * Binds VoIP call-log rows from a cursor to list items for CallLogListFragment, with date headers,
 * a time, a direction icon and a formatted duration. The VoIP name and image loaders are posted to
 * the fragment's handler and fill nameCache and imageCache by number, so each number is looked up
 * once per adapter. Each bind also stores the scroll state in the fragment. While cursorUnchanged
 * is false, binding the last loaded row restarts the loader.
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

final class VoipCallLogAdapter extends android.support.v4.widget.CursorAdapter
{
	final CallLogListFragment fragment;
	/**
	 * Number-keyed caches of contact names and photos, filled by VoipContactNameLoader and
	 * VoipContactImageLoader; a stored null still counts as already looked up.
	 */
	HashMap nameCache;
	HashMap imageCache;
	
	public VoipCallLogAdapter(CallLogListFragment fragment) 
	{ 
		super(fragment.getActivity(), null, false);
		nameCache = new HashMap();
		imageCache = new HashMap();
		this.fragment = fragment;
	}

	/**
	 * Returns true for the first row and wherever the dd, MMM yyyy day differs from the row above;
	 * e.g. a row at 00:10 below one at 23:50 on the previous day gets a header.
	 */
	private static boolean isHeaderNeeded(Cursor cursor)
	{
		int pos = cursor.getPosition();

		SimpleDateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
		String formattedDate1 = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		String formattedDate2 = "";

		if(cursor.moveToPosition(pos-1))
			formattedDate2 = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));

		// Moves back so that bindView reads the same row after this call.
		cursor.moveToPosition(pos);
		
		if(formattedDate2.equalsIgnoreCase("") || !formattedDate1.equalsIgnoreCase(formattedDate2))
			return true;
		else
			return false;
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup v)
	{
		LayoutInflater inflater = fragment.getLayoutInflater(CallLogListFragment.savedState);
		View view = inflater.inflate(R.layout.calllog_items, null);

		CallLogItemHolder holder=new CallLogItemHolder();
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
		if(cursor != null)
		{
			CallLogItemHolder holder=(CallLogItemHolder)view.getTag();
			holder.showHeader = isHeaderNeeded(cursor);

			// Stores the first visible position and its top offset in the fragment on every bind.
			fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
			View topView = fragment.listView.getChildAt(0);
			fragment.firstVisibleTop = topView==null ? 0 : topView.getTop();

			if(fragment.editMode)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
			{
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			// When the last of latestCount rows is bound and cursorUnchanged is false, loader 0
			// restarts to fetch more rows.
			if(cursor.getPosition()==fragment.latestCount-1 && !fragment.cursorUnchanged)
				fragment.getLoaderManager().restartLoader(0, null, fragment);

			if(holder.showHeader)
			{
				holder.headerLayout.setVisibility(View.VISIBLE);
				SimpleDateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
				String formattedDate1 = formatter.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
				String formattedDate2 = formatter.format(new Date());
				// Yesterday is taken as now minus one day, which is 24 h.
				String formattedDate3 = formatter.format(new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS));

				// Today or Yesterday replaces the date when it matches now or now minus 24 h.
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
			int type=cursor.getInt(cursor.getColumnIndex("type"));
			long time=cursor.getLong(cursor.getColumnIndex("date"));
			holder.id=cursor.getLong(cursor.getColumnIndex("_id"));

			// The tick comes from selectedIds, so it follows the row id and not the recycled view.
			if(fragment.selectedIds.contains(holder.id))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);

			holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));				
			// Type 1 is incoming, 0 outgoing and 2 missed. Any other value sets no icon, so a
			// recycled row keeps its previous one.
			if(type==1)
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			else if(type==0)
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			else if(type==2)
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);

			// Posted rather than run, so contact lookups happen after binding, on the handler's
			// thread.
			fragment.handler.post(new VoipContactNameLoader(this, number, holder));
			fragment.handler.post(new VoipContactImageLoader(this, number, holder));

			// duration must parse as a long, e.g. "65"; a null or non-numeric value makes
			// parseLong throw.
			holder.durationText.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());

			holder.logItem.setOnClickListener(new VoipItemClickListener(this,number,holder));
			holder.logItem.setOnLongClickListener(new VoipItemLongClickListener(this));

			holder.checkBox.setOnCheckedChangeListener(new VoipCheckedListener(this));
		}
	}

	@Override
	public final boolean areAllItemsEnabled() 
	{
		return false;
	}
}
