/*
 * Gives the dial pad's handle the close picture when the drawer opens; DrawerCloseListener sets it
 * back to the open one.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The open dial pad's handle shows that it closes the pad.
 */
final class DrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
    final CallFrameGUIActivity activity;

    DrawerOpenListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onDrawerOpened() {
        // handleImage must already be set on the activity before the drawer first opens.
        this.activity.handleImage.setImageResource(R.drawable.dialpad_handle_close);
    }
}
