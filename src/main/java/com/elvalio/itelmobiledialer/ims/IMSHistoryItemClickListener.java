/*
 * Opens the chat for a tapped conversation, or ticks its box instead while the list is in
 * selection mode. A group conversation passes its group id, plus the group name and members from
 * CallLogManager; any other conversation passes only its number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Tapping a conversation opens its chat, with the number or with the group; in selection mode it
 * ticks or unticks the conversation instead.
 */
final class IMSHistoryItemClickListener implements View.OnClickListener {
	final IMSHistoryAdapter adapter;
	private final long id;
	private final String groupId;
	private final String number;

	IMSHistoryItemClickListener(IMSHistoryAdapter adapter, long id, String groupId, String number) {
		this.adapter = adapter;
		this.id = id;
		this.groupId = groupId;
		this.number = number;
	}

	public final void onClick(View content) {
		if (this.adapter.activity.selectionMode) {
			((CheckBox) ((View) content.getParent()).findViewById(R.id.item_select)).toggle();
			return;
		}
		Intent chat = new Intent(content.getContext(), SendMessageActivity.class);
		// A non-null group id makes this a group chat, even when a number is also set.
		if (this.groupId != null) {
			chat.putExtra("groupid", this.groupId);
			chat.putExtra("groupname", CallLogManager.getInstance(content.getContext()).getGroupName(this.groupId));
			chat.putExtra("selectednumbers", CallLogManager.getInstance(content.getContext()).getGroupMembers(this.groupId));
		} else {
			chat.putExtra("number", this.number);
		}
		this.adapter.activity.startActivity(chat);
	}
}
