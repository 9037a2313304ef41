package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * The sound button turns the sound off: checked sends stop_sound, unchecked start_sound.
 */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SoundCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setSound(this.activity, isChecked);
    }
}
