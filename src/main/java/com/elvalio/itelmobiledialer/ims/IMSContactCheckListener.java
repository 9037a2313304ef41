package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the picked numbers in step with a person's tick.
 */
final class IMSContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	final IMSContactSelectionAdapter adapter;
	private final String number;

	IMSContactCheckListener(IMSContactSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public final void onCheckedChanged(CompoundButton box, boolean isChecked) {
		if (!isChecked) {
			this.adapter.selectedNumbers.remove(this.number);
		} else if (!this.adapter.selectedNumbers.contains(this.number)) {
			this.adapter.selectedNumbers.add(this.number);
		}
	}
}
