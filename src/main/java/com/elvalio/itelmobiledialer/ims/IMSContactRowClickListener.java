/*
 * Makes a tap anywhere on a person's row flip that row's check box, so any change listener on the
 * box sees the tap as a tick.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Tapping a person ticks or unticks them.
 */
final class IMSContactRowClickListener implements View.OnClickListener {
	final IMSContactSelectionAdapter adapter;
	private final IMSContactViewHolder holder;

	IMSContactRowClickListener(IMSContactSelectionAdapter adapter, IMSContactViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public final void onClick(View row) {
		this.holder.selectionBox.toggle();
	}
}
