package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the page's selected ids in step with the row's tick; unticking a row also clears Select
 * all, so that Delete takes only the rows still ticked. The row's holder is the tag of the
 * row, which holds the line that holds the check box.
 */
final class CallThroughCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallThroughCallLogAdapter adapter;

    CallThroughCheckedListener(CallThroughCallLogAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Long id = ((CallThroughItemHolder) ((View) button.getParent().getParent()).getTag()).id;
        if (!isChecked) {
            this.adapter.fragment.selectedIds.remove(id);
            this.adapter.fragment.selectAllBox.setChecked(false);
        } else if (!this.adapter.fragment.selectedIds.contains(id)) {
            this.adapter.fragment.selectedIds.add(id);
        }
    }
}
