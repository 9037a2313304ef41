package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the selected numbers and groups in step with a conversation's tick. The row's holder is
 * the tag of the row, which holds the line that holds the check box. The number and group are the
 * ones the row holds when the box changes: a recycled row's box still calls the listener of the row
 * it showed before.
 */
final class IMSHistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
	final IMSHistoryAdapter adapter;

	IMSHistoryCheckListener(IMSHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
	}

	public final void onCheckedChanged(CompoundButton box, boolean isChecked) {
		IMSHistoryViewHolder row = (IMSHistoryViewHolder) ((View) box.getParent().getParent()).getTag();
		java.util.ArrayList<String> selected = row.groupId != null ? this.adapter.activity.selectedGroupIds : this.adapter.activity.selectedNumbers;
		String key = row.groupId != null ? row.groupId : row.number;
		if (!isChecked) {
			selected.remove(key);
		} else if (!selected.contains(key)) {
			selected.add(key);
		}
	}
}
