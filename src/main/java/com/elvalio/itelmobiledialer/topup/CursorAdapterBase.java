package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A list of cursor rows with a header above the first row of each day (by the given date column,
 * newest first): view type 0 is a row, 1 a header. For each list position, headerOffsets holds
 * the number of headers up to it, so that position minus offset is the row's cursor position;
 * headerTitles holds a header's day ("dd, MMM yyyy"), and null for a row.
 */
public abstract class CursorAdapterBase extends BaseAdapter {
	protected final Cursor cursor;
	protected final ArrayList<Integer> headerOffsets = new ArrayList<Integer>();
	protected final ArrayList<String> headerTitles = new ArrayList<String>();

	public CursorAdapterBase(Cursor cursor, String dateColumn) {
		this.cursor = cursor;
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
		String lastDay = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String day = dayFormat.format(cursor.getLong(cursor.getColumnIndex(dateColumn)));
			if (!day.equals(lastDay)) {
				headerTitles.add(day);
				headerOffsets.add(headerOffsets.size() - cursor.getPosition() + 1);
			}
			headerTitles.add(null);
			headerOffsets.add(headerOffsets.size() - cursor.getPosition());
			lastDay = day;
		}
	}

	@Override
	public int getCount() {
		return headerTitles.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return headerTitles.get(position) == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return headerTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
