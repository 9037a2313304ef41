/*
 * Forwards each change of the speaker button to the activity's setSpeaker, so the checked state
 * decides the request, whether a tap or a setChecked call changed it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * The speaker button: on sends start_speaker, off stop_speaker.
 */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SpeakerCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setSpeaker(this.activity, isChecked);
    }
}
