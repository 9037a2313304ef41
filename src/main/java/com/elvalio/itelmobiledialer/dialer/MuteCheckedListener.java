/*
 * Forwards each change of the mute button to the activity; it keeps no mute state of its own, so
 * the button's checked state alone decides.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * The mute button: on sends start_mute, off stop_mute.
 */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    MuteCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setMute(this.activity, isChecked);
    }
}
