/*
 * Keeps three call-log tab labels in step with a ViewPager and takes fragments out of edit mode
 * while paging. onPageSelected gives the chosen tab its selected background and white text and
 * resets the other two to plain backgrounds with black text. onPageScrollStateChanged maps the
 * pager's scroll states to edit-mode exit calls on the activity's fragments.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class CallLogTabPageListener implements ViewPager.OnPageChangeListener {
    /**
     * The activity owns the tab views and fragments changed here, so they must be set before
     * paging starts.
     */
    final CallLogActivity activity;

    CallLogTabPageListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions 0, 1 and 2 select allTab, voipTab and callThroughTab; any other position
        // changes nothing.
        switch (position) {
            case 0:
                this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.activity.callThroughTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.callThroughTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                return;
            case 1:
                this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                this.activity.callThroughTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                this.activity.callThroughTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                return;
            case 2:
                this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.activity.callThroughTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.voipTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.callThroughTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // ViewPager reports 1 for dragging, 2 for settling and 0 for idle. Dragging exits edit
        // mode on voipFragment, settling stops it on callThroughFragment, and idle exits it on
        // allFragment or, when that is null, on voipFragment.
        switch (state) {
            case 1:
                this.activity.voipFragment.exitEditMode();
                return;
            case 2:
                this.activity.callThroughFragment.stopEditMode();
                return;
            case 0:
                if (this.activity.allFragment != null) {
                    this.activity.allFragment.exitEditMode();
                    return;
                } else {
                    this.activity.voipFragment.exitEditMode();
                    return;
                }
            default:
                return;
        }
    }
}
