package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Tapping a row calls its number back; in edit mode it ticks or unticks the row instead.
 */
final class VoipItemClickListener implements View.OnClickListener {
    final VoipCallLogAdapter adapter;
    private final String number;
    private final CallLogItemHolder holder;

    VoipItemClickListener(VoipCallLogAdapter adapter, String number, CallLogItemHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void onClick(View view) {
        if (this.adapter.fragment.editMode) {
            this.holder.checkBox.toggle();
        } else {
            CallLogListFragment.makeCall(this.adapter.fragment, this.number);
        }
    }
}
