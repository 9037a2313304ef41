package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a row opens the page's context menu for that row.
 */
final class CallThroughItemLongClickListener implements View.OnLongClickListener {
    final CallThroughCallLogAdapter adapter;

    CallThroughItemLongClickListener(CallThroughCallLogAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onLongClick(View view) {
        return this.adapter.fragment.listView.showContextMenuForChild(view);
    }
}
