package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The dialer's dial pad news (com.elvalio.dialer.dialpad_intent_filter): the details pane's number
 * options close, and the numbers can be tapped again.
 */
final class DetailsPaneDialpadReceiver extends BroadcastReceiver {
    final ShowDetailsFragment fragment;

    DetailsPaneDialpadReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.GONE);
        this.fragment.getView().findViewById(R.id.phoneno).setClickable(true);
    }
}
