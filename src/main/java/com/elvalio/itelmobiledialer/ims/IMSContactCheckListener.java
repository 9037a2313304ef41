package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the picked numbers in step with a person's tick. The number is the one the row holds when
 * the box changes: a recycled row's box still calls the listener of the row it showed before.
 */
final class IMSContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	final IMSContactSelectionAdapter adapter;

	IMSContactCheckListener(IMSContactSelectionAdapter adapter, String number) {
		this.adapter = adapter;
	}

	public final void onCheckedChanged(CompoundButton box, boolean isChecked) {
		String number = ((IMSContactViewHolder) ((View) box.getParent()).getTag()).number;
		if (!isChecked) {
			this.adapter.selectedNumbers.remove(number);
		} else if (!this.adapter.selectedNumbers.contains(number)) {
			this.adapter.selectedNumbers.add(number);
		}
	}
}
