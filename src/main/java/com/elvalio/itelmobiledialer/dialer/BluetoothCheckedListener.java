package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * The Bluetooth button: on routes the call to the headset, off takes it back.
 */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.activity.toggleBluetooth(isChecked);
    }
}
