package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The side index of a sorted list: one letter for each section, top to bottom, sharing the
 * index's height evenly.
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The sections of a cursor sorted on column: for each first letter (upper case) an entry
	 * {letter, the position of its first row}. The cursor's position is kept.
	 */
	public static ArrayList createSectionIndex(Cursor cursor, String column) {
		ArrayList sections = new ArrayList();
		int position = cursor.getPosition();
		String last = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(column));
			String letter = name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
			if (!letter.equals(last))
				sections.add(new Object[] { letter, cursor.getPosition() });
			last = letter;
		}
		cursor.moveToPosition(position);
		return sections;
	}

	public void setSectionIndex(ArrayList sections) {
		removeAllViews();
		for (Object section : sections) {
			TextView letter = new TextView(getContext());
			letter.setText((String) ((Object[]) section)[0]);
			letter.setGravity(Gravity.CENTER);
			addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
