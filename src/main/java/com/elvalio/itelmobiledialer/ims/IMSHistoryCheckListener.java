package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the selected numbers and groups in step with a conversation's tick. The row's holder is
 * the tag of the row, which holds the line that holds the check box.
 */
final class IMSHistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
	final IMSHistoryAdapter adapter;
	private final String groupId;

	IMSHistoryCheckListener(IMSHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
		this.groupId = groupId;
	}

	public final void onCheckedChanged(CompoundButton box, boolean isChecked) {
		java.util.ArrayList<String> selected = this.groupId != null ? this.adapter.activity.selectedGroupIds : this.adapter.activity.selectedNumbers;
		String key = this.groupId != null ? this.groupId : ((IMSHistoryViewHolder) ((View) box.getParent().getParent()).getTag()).number;
		if (!isChecked) {
			selected.remove(key);
		} else if (!selected.contains(key)) {
			selected.add(key);
		}
	}
}
