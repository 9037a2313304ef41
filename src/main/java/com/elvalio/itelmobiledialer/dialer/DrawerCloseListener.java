package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DialpadListener;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The closed dial pad's handle shows that it opens the pad.
 */
final class DrawerCloseListener implements DialpadListener {
    final CallFrameGUIActivity activity;

    DrawerCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onDialpadClosed() {
        this.activity.handleImage.setImageResource(R.drawable.dialpad_handle_open);
    }
}
