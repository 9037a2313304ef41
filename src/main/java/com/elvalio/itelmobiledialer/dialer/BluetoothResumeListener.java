package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The headset profile, asked for again when the screen comes back from the Bluetooth settings:
 * the call goes to a headset that is now connected, else the Bluetooth button is switched off.
 */
final class BluetoothResumeListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothResumeListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (proxy.getConnectedDevices().isEmpty()) {
            this.activity.bluetoothButton.setChecked(false);
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
            this.activity.sendAction("from_call", "start_bluetooth");
        }
    }

    public final void onServiceDisconnected(int profile) {
        this.activity.bluetoothHeadset = null;
    }
}
