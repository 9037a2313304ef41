package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The engine's events for the call screen, on com.elvalio.dialer.broadcastfromdialer, in the extra
 * call_state: connected (the call is answered: calling layout, status and timer), link_quality
 * (the quality from CallQualityMonitor's counters, shown for three seconds) and ended (the screen
 * closes).
 */
final class CallActionReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallActionReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("call_state");
        if ("connected".equals(state)) {
            this.activity.showCallingLayout();
            this.activity.statusText.setText(this.activity.getString(R.string.connected));
            Chronometer timer = (Chronometer) this.activity.timerText;
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
        } else if ("link_quality".equals(state)) {
            CallFrameGUIActivity.updateLinkQuality(this.activity);
            this.activity.qualityBar.setVisibility(View.VISIBLE);
            this.activity.qualityBar.postDelayed(new HideQualityBarTask(this.activity), 3000);
        } else if ("ended".equals(state)) {
            this.activity.finish();
        }
    }
}
