/*
 * Posted by CallActionReceiver with a three-second delay after each link_quality event, to make
 * the quality bar invisible again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Hides the link quality bar again.
 */
final class HideQualityBarTask implements Runnable {
    final CallFrameGUIActivity activity;

    HideQualityBarTask(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.qualityBar.setVisibility(View.INVISIBLE);
    }
}
