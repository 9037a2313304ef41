package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The dialer's dial pad news (com.elvalio.dialer.dialpad_intent_filter): the contact screen's
 * number options close, and the numbers can be tapped again.
 */
final class DialpadReceiver extends BroadcastReceiver {
    final ShowDetailsActivity activity;

    DialpadReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.optionsLayout.setVisibility(View.GONE);
        this.activity.phoneNumberList.setClickable(true);
    }
}
