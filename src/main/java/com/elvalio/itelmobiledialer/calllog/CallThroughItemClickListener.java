package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Tapping a row calls its number back; in edit mode it ticks or unticks the row instead.
 */
final class CallThroughItemClickListener implements View.OnClickListener {
    final CallThroughCallLogAdapter adapter;
    private final String number;
    private final CallThroughItemHolder holder;

    CallThroughItemClickListener(CallThroughCallLogAdapter adapter, String number, CallThroughItemHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void onClick(View view) {
        if (this.adapter.fragment.editMode) {
            this.holder.checkBox.toggle();
        } else {
            this.adapter.fragment.callNumber(this.number);
        }
    }
}
