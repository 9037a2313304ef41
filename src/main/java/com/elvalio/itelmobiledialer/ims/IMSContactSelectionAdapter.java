/*
 * Shows contact rows, each with a name, presence note, presence icon, picture, unread count and a
 * selection checkbox, and keeps the set of chosen numbers in selectedNumbers. newView inflates a
 * row and stores an IMSContactViewHolder in its tag; bindView reads that holder back and fills it
 * from the cursor's current row. On each bind the checkbox is set from selectedNumbers and given
 * an IMSContactCheckListener that holds this adapter and the row's number. Callers read the list
 * through getSelectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

final class IMSContactSelectionAdapter extends CursorAdapter {

	/**
	 * The owning screen supplies the image loader and the Context for CallLogManager lookups.
	 */
	final IMSPeopleSelectionActivity activity;
	/**
	 * Raw list that holds numbers; checkbox state is derived from it by equals() on each bind.
	 */
	ArrayList selectedNumbers = null;

	public IMSContactSelectionAdapter(IMSPeopleSelectionActivity imsPeopleSelectionActivity) {
		// Starts with no cursor, so the list is empty until one is supplied; false turns off
		// automatic requery.
		super(imsPeopleSelectionActivity, null, false);
		activity = imsPeopleSelectionActivity;
		selectedNumbers = new ArrayList();
	}

	@Override
	public void bindView(View view, Context paramContext, Cursor cursor) {
		IMSContactViewHolder imsContactViewHolder = (IMSContactViewHolder) view.getTag();

		// Columns are looked up by name on every bind, so the cursor must expose number,
		// presencestate, presencenote and name.
		String number = cursor.getString(cursor.getColumnIndex("number"));
		int state = cursor.getInt(cursor.getColumnIndex("presencestate"));
		String note = cursor.getString(cursor.getColumnIndex("presencenote"));
		String name = cursor.getString(cursor.getColumnIndex("name"));

		// A null or empty name falls back to the number, e.g. name "" with number "5551234" shows
		// "5551234".
		if (name != null && (!name.equals(""))) {
			imsContactViewHolder.nameView.setText(name);
		} else {
			imsContactViewHolder.nameView.setText(number);
		}

		imsContactViewHolder.statusView.setText(PresenceTextUtil.format(paramContext, note));

		// 1 is online, 3 away, 2 busy; 0 or any other value shows the offline icon.
		if (state == 1) {
			imsContactViewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
		} else if (state == 3) {
			imsContactViewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_away);
		} else if (state == 2) {
			imsContactViewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			imsContactViewHolder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
		}

		// numbers in the shared list get their image reloaded once
		if (IMSPeopleSelectionActivity.changedImageNumbers.contains(number)) {
			activity.imageLoader.loadImage(number, imsContactViewHolder.contactImage, true);
			// changedImageNumbers is static, so it is shared by every adapter instance, and
			// removal means only the first bind after a change passes true.
			IMSPeopleSelectionActivity.changedImageNumbers.remove(number);
		} else {
			activity.imageLoader.loadImage(number, imsContactViewHolder.contactImage, false);
		}

		// Queried on every bind; a count of 0 or below hides the badge.
		int newCount = CallLogManager.getInstance(activity).getUnreadCount(number);

		String countS = String.valueOf(newCount);
		if (newCount > 0) {
			imsContactViewHolder.notificationView.setVisibility(View.VISIBLE);
			imsContactViewHolder.notificationView.setText(countS);
		} else {
			imsContactViewHolder.notificationView.setVisibility(View.GONE);
		}

		// A new listener is made per bind because recycled row views would otherwise keep the
		// previous row's listener.
		view.setOnClickListener( new IMSContactRowClickListener(this, imsContactViewHolder));
		imsContactViewHolder.number = number;

		// Recycled rows keep their old check state, so it is set from the list on every bind.
		if (selectedNumbers.contains(number)) {
			imsContactViewHolder.selectionBox.setChecked(true);
		} else {
			imsContactViewHolder.selectionBox.setChecked(false);
		}

		imsContactViewHolder.selectionBox.setOnCheckedChangeListener(new IMSContactCheckListener(this, number) );

	}

	@Override
	public View newView(Context paramContext, Cursor cursor, ViewGroup parent) {
		LayoutInflater localLayoutInflater = LayoutInflater.from(paramContext);

		// Inflated without a parent, so the layout root's params are not resolved against the
		// list.
		View localView = localLayoutInflater.inflate(R.layout.ims_contact_selection_row, null);
		IMSContactViewHolder imsContactViewHolder = new IMSContactViewHolder();

		imsContactViewHolder.nameView = (TextView) localView.findViewById(R.id.name);
		imsContactViewHolder.stateIcon = (ImageView) localView.findViewById(R.id.state);
		imsContactViewHolder.statusView = (TextView) localView.findViewById(R.id.status);
		imsContactViewHolder.notificationView = (TextView) localView.findViewById(R.id.notification);
		imsContactViewHolder.contactImage = (ImageView) localView.findViewById(R.id.contact_image);
		imsContactViewHolder.selectionBox = (CheckBox) localView.findViewById(R.id.checkBoxSelection);

		// bindView depends on this tag; a view not made here would fail the cast there.
		localView.setTag(imsContactViewHolder);

		return localView;

	}

	/**
	 * Returns the live list, not a copy, so changes by the caller show on the next bind.
	 */
	public final ArrayList getSelectedNumbers() {
		return selectedNumbers;
	}
}
