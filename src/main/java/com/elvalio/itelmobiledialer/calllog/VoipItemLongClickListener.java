package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a row opens the page's context menu for that row.
 */
final class VoipItemLongClickListener implements View.OnLongClickListener {
    final VoipCallLogAdapter adapter;

    VoipItemLongClickListener(VoipCallLogAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onLongClick(View view) {
        return this.adapter.fragment.listView.showContextMenuForChild(view);
    }
}
