package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Tapping a row calls its number back; in edit mode it ticks or unticks the row instead.
 */
final class ItemClickListener implements View.OnClickListener {
    final CallLogAdapter adapter;
    private final String number;
    private final CallLogViewHolder holder;

    ItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void onClick(View view) {
        if (this.adapter.fragment.editMode) {
            this.holder.checkBox.toggle();
        } else {
            CallLogFragment.makeCall(this.adapter.fragment, this.number);
        }
    }
}
