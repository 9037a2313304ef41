package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The headset profile, asked for when the Bluetooth button is switched on. With a headset
 * connected the call goes to it; with none, the user connects one in the Bluetooth settings and
 * the screen finishes the request when it is back in front.
 */
final class BluetoothConnectListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothConnectListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (proxy.getConnectedDevices().isEmpty()) {
            CallFrameGUIActivity.setBluetoothPending(this.activity);
            this.activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
            this.activity.sendAction("from_call", "start_bluetooth");
        }
    }

    public final void onServiceDisconnected(int profile) {
        this.activity.bluetoothHeadset = null;
    }
}
