package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * The out gain bar: the label of the level it reports (progress 0 is level 1) is highlighted,
 * and the one highlighted before is cleared.
 */
final class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    OutControlSeekListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        CallFrameGUIActivity.clearSeekLabel(this.activity, bar);
        CallFrameGUIActivity.highlightSeekLabel(this.activity, bar, progress + 1);
    }

    public final void onStartTrackingTouch(SeekBar bar) {
    }

    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
