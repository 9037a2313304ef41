/*
 * Fills the message history list, one row per cursor row, with a day header, time, contact or
 * group name, picture, message text or file-transfer state, and unread badge. The adapter shares
 * state with its owning IMSHistoryActivity: it creates that owner's name and image caches, writes
 * its scroll position on every bind, and reads its selection mode, selected numbers and group ids,
 * load limit and allLoaded flag. When the last loaded row is bound and more remain, it restarts
 * loader 0 on the owner to page in more rows. Clicks and checkbox changes go to listeners that
 * receive this adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class IMSHistoryAdapter extends CursorAdapter {

	final IMSHistoryActivity activity;

	public IMSHistoryAdapter(IMSHistoryActivity imsHistoryActivity) {
		// The owner exposes getActivity(), so its host is the Context; the null cursor leaves the
		// list empty until one is supplied.
		super(imsHistoryActivity.getActivity(), null, false);
		activity = imsHistoryActivity;
		// Caches are replaced whenever an adapter is built, so each new adapter starts with empty
		// name and image caches.
		activity.nameCache = new HashMap<String, String>();
		activity.imageCache = new HashMap<String, Bitmap>();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled(position) for each row instead of
		// assuming all are enabled.
		return false;
	}

	@Override
	public void bindView(View view, Context paramContext, final Cursor cursor) {
		IMSHistoryViewHolder imsHistoryViewHolder = (IMSHistoryViewHolder) view.getTag();

		// Recorded on every bind: the first visible position and the top offset of the first
		// child, or 0 when the list has no children yet.
		activity.scrollIndex = activity.listView.getFirstVisiblePosition();
		View v = activity.listView.getChildAt(0);
		activity.scrollTop = (v == null) ? 0 : (v.getTop());

		// Leaving selection mode also unchecks the box, so no stale check shows when the mode is
		// next turned on.
		if (activity.selectionMode) {
			imsHistoryViewHolder.selectBox.setVisibility(View.VISIBLE);
		} else {
			imsHistoryViewHolder.selectBox.setVisibility(View.GONE);
			imsHistoryViewHolder.selectBox.setChecked(false);
		}

		// the last loaded row is shown: restart the loader
		if (cursor.getPosition() == (activity.loadLimit - 1)) {
			if ((!activity.allLoaded)) {
				activity.getLoaderManager().restartLoader(0, null, activity);
			}
		}

		final String address = cursor.getString(cursor.getColumnIndex("number"));
		String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
		int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
		int current = cursor.getPosition();
		// Both dates are formatted to day precision so rows from the same day compare equal as
		// strings.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		String currentDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
		String previousDate = "";
		// At position 0 moveToPosition(-1) fails, previousDate stays "" and the row gets a header.
		if (cursor.moveToPosition(current - 1)) {
			previousDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
		}
		// Moves the cursor back so the position CursorAdapter set for this bind is unchanged after
		// the look-back.
		cursor.moveToPosition(current);
		// a date header is shown on the first row of each day
		boolean needHeader = (!previousDate.equalsIgnoreCase("") && currentDate.equalsIgnoreCase(previousDate)) ? false : true;

		if (needHeader) {
			imsHistoryViewHolder.headerLayout.setVisibility(View.VISIBLE);
			final SimpleDateFormat fmt = new SimpleDateFormat("dd, MMM yyyy");
			String headerDate = fmt.format(date);
			if (headerDate.equals(fmt.format(new Date()))) {
				headerDate = activity.getString(R.string.today);
			} else if (headerDate.equals(fmt.format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24)))) {
				headerDate = activity.getString(R.string.yesterday);
			}

			imsHistoryViewHolder.headerView.setText(headerDate);

		} else {
			imsHistoryViewHolder.headerLayout.setVisibility(View.GONE);
		}

		imsHistoryViewHolder.number = address;
		imsHistoryViewHolder.groupId = groupId;

		// A row is checked when either its number or its group id is among the owner's selections.
		if (activity.selectedNumbers.contains(address) || activity.selectedGroupIds.contains(groupId)) {
			imsHistoryViewHolder.selectBox.setChecked(true);
		} else {
			imsHistoryViewHolder.selectBox.setChecked(false);
		}

		// Short time style in the default locale, e.g. only hours and minutes.
		final DateFormat dfmt = DateFormat.getTimeInstance(DateFormat.SHORT);
		imsHistoryViewHolder.timeView.setText(dfmt.format(new Date(date)));

		String name = null;

		// Types 1 and 2 both show the incoming icon, 0 outgoing; any other value leaves the
		// background as it was.
		if (type == 1) {
			imsHistoryViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		} else if (type == 0) {
			imsHistoryViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		} else if (type == 2) {
			imsHistoryViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}

		// containsKey is used, so a null name from the lookup is cached too and that address is
		// not looked up again.
		if (!activity.nameCache.containsKey(address)) {
			name = ContactUtils.getContactName(activity.getActivity(), address);
			activity.nameCache.put(address, name);
		} else {
			name = (String) activity.nameCache.get(address);
		}

		// Group rows show the group name and a member count built from the length of
		// getGroupMembers, e.g. "3 Participants".
		if (groupId != null) {
			imsHistoryViewHolder.nameView.setText(CallLogManager.getInstance(activity.getActivity()).getGroupName(groupId));
			imsHistoryViewHolder.numberView.setText(CallLogManager.getInstance(activity.getActivity()).getGroupMembers(groupId).length + " Participants");
		} else {
			if ((name != null) && (!name.equals(""))) {
				imsHistoryViewHolder.nameView.setText(name);
				imsHistoryViewHolder.numberView.setText(address);
			} else {
				imsHistoryViewHolder.nameView.setText(address);
				imsHistoryViewHolder.numberView.setText(activity.getString(R.string.unknown));
			}
		}

		Bitmap buffered_conversation_image;

		// Looked up at 96 by 96 and cached per address, including null results and group rows,
		// which show the group icon instead.
		if (!activity.imageCache.containsKey(address)) {
			buffered_conversation_image = ProfileImageHelper.getContactImage(paramContext, address, 96, 96);
			activity.imageCache.put(address, buffered_conversation_image);
		} else {
			buffered_conversation_image = (Bitmap) activity.imageCache.get(address);
		}

		if (groupId != null) {

			imsHistoryViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);

		} else {

			if (buffered_conversation_image == null) {
				imsHistoryViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			} else {
				imsHistoryViewHolder.contactImage.setImageBitmap(buffered_conversation_image);
			}
		}

		TextView tv = imsHistoryViewHolder.messageView;

		// A message starting with "[file]:" is a transfer; for a type other than 0 or 1 the text
		// view keeps its previous text.
		if (message.startsWith("[file]:")) {

			// file transfers show their delivery state instead of the content
			if (type == 0) {
				// Outgoing transfers: 200 is success, 404 failure, any other status in progress.
				if (status == 200) {
					tv.setText(R.string.ft_sending_successful);
				} else if (status == 404) {
					tv.setText(R.string.ft_sending_failed);
				} else {
					tv.setText(R.string.ft_sending_ongoing);
				}
			} else if (type == 1) {
				// For incoming files, 1000 means still receiving, and so does any status other than
				// 200 and 404.
				if (status == 200) {
					tv.setText(R.string.ft_receiving_sucessful);
				} else if (status == 1000) {
					tv.setText(R.string.ft_receiving_ongoing);
				} else if (status == 404) {
					tv.setText(R.string.ft_receiving_failed);
				} else {
					tv.setText(R.string.ft_receiving_ongoing);
				}
			}

		} else {
			tv.setText(PresenceTextUtil.format(activity.getActivity(), message));
		}

		int newMessageCount = 0;
		// Unread counts come per number for one-to-one rows and per group id for group rows.
		if (groupId == null) {
			newMessageCount = CallLogManager.getInstance(activity.getActivity()).getUnreadCount(address);
		} else {
			newMessageCount = CallLogManager.getInstance(activity.getActivity()).getGroupUnreadCount(groupId);
		}

		if (newMessageCount > 0) {
			imsHistoryViewHolder.notificationView.setVisibility(View.VISIBLE);
			imsHistoryViewHolder.notificationView.setText(String.valueOf(newMessageCount));
		} else {
			imsHistoryViewHolder.notificationView.setVisibility(View.GONE);
		}

		// Only the content area is clickable, and the listener gets the row id, group id and
		// number captured now rather than the cursor.
		imsHistoryViewHolder.contentLayout.setOnClickListener(new IMSHistoryItemClickListener(this, _id, groupId, address));

		// The check listener is given only the group id and this adapter.
		imsHistoryViewHolder.selectBox.setOnCheckedChangeListener(new IMSHistoryCheckListener(this, groupId) );

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated through the owner's inflater with its saved state, without a parent.
		View view = activity.getLayoutInflater(activity.savedState).inflate(R.layout.ims_history_items, null);

		IMSHistoryViewHolder imsHistoryViewHolder = new IMSHistoryViewHolder();

		imsHistoryViewHolder.headerView = (TextView) view.findViewById(R.id.pcl_header);
		imsHistoryViewHolder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
		imsHistoryViewHolder.nameView = (TextView) view.findViewById(R.id.pcl_name);
		imsHistoryViewHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		imsHistoryViewHolder.numberView = (TextView) view.findViewById(R.id.pcl_number);
		imsHistoryViewHolder.timeView = (TextView) view.findViewById(R.id.pcl_time);
		imsHistoryViewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		imsHistoryViewHolder.messageView = (TextView) view.findViewById(R.id.pcl_duration);
		imsHistoryViewHolder.notificationView = (TextView) view.findViewById(R.id.notification);
		imsHistoryViewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
		imsHistoryViewHolder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

		view.setTag(imsHistoryViewHolder);

		return view;
	}
}
