package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Select all ticks every row of the page, unticking it clears the ticks; the rows show them on
 * their next bind.
 */
final class CallThroughSelectAllClickListener implements View.OnClickListener {
    final CallThroughLogFragment fragment;

    CallThroughSelectAllClickListener(CallThroughLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.selectedIds.clear();
        if (this.fragment.selectAllBox.isChecked() && this.fragment.cursor.moveToFirst()) {
            do {
                this.fragment.selectedIds.add(this.fragment.cursor.getLong(this.fragment.cursor.getColumnIndex("_id")));
            } while (this.fragment.cursor.moveToNext());
        }
        this.fragment.adapter.notifyDataSetChanged();
    }
}
