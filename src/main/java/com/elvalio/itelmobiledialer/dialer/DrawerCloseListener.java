package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The closed dial pad's handle shows that it opens the pad.
 */
final class DrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
    final CallFrameGUIActivity activity;

    DrawerCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onDrawerClosed() {
        this.activity.handleImage.setImageResource(R.drawable.dialpad_handle_open);
    }
}
